/*
 * Shows the details of one train, which the launching screen passes in as string extras. The
 * extras are formatted into labelled text views, and rows with no useful data are removed.
 * onCreate reads every extra first, then binds the views, then fills them. The lateness value is
 * parsed once and decides both the badge colour and whether the expected-departure row stays.
 * Leaving with back plays a custom transition.
 */
package me.rennodex.nexttrain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TrainMoreInfo extends Activity {

    /**
     * Each string is read from the intent extra with the matching lowercase key, and each view
     * shows one of them; late must hold an integer.
     */
    String schDepart, late, station, destination, dueIn, lastLocation, origin, schArrival, expArrival, expDepart;
    TextView tv_sch_d, tv_late, tv_station, tv_destination, tv_due, tv_last_loc, tv_origin, tv_sch_a, tv_exp_a, tv_exp_d;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.train_more_info);
        Intent prev_intent = getIntent();
        schDepart = prev_intent.getStringExtra("schdepart");
        late = prev_intent.getStringExtra("late");
        station = prev_intent.getStringExtra("station");
        destination = prev_intent.getStringExtra("destination");
        dueIn = prev_intent.getStringExtra("duein");
        lastLocation = prev_intent.getStringExtra("lastlocation");
        origin = prev_intent.getStringExtra("origin");
        schArrival = prev_intent.getStringExtra("scharrival");
        expArrival = prev_intent.getStringExtra("exparrival");
        expDepart = prev_intent.getStringExtra("expdepart");

        tv_sch_d = (TextView) findViewById(R.id.train_schdepart);
        tv_late = (TextView) findViewById(R.id.train_late);
        tv_station = (TextView) findViewById(R.id.train_station);
        tv_destination = (TextView) findViewById(R.id.train_destination);
        tv_due = (TextView) findViewById(R.id.train_duein);
        tv_last_loc = (TextView) findViewById(R.id.train_lastlocation);
        tv_origin = (TextView) findViewById(R.id.train_origin);
        tv_sch_a = (TextView) findViewById(R.id.train_scharrival);
        tv_exp_a = (TextView) findViewById(R.id.train_exparrival);
        tv_exp_d = (TextView) findViewById(R.id.train_expdepart);

        tv_sch_d.setText(schDepart);
        // parseInt throws on a null or non-numeric extra, so the caller must send a number; for
        // example "3" gives a red badge reading "+3", and "-2" gives a green badge reading "-2".
        int late_num = Integer.parseInt(late);
        if(late_num > 0) {
            tv_late.setBackgroundResource(R.drawable.red_badge);
            tv_late.setText("+" + late);
        }
        else if(late_num < 0) {
            tv_late.setBackgroundResource(R.drawable.green_badge);
            tv_late.setText(late);
        }
        else if(late_num == 0) {
            tv_late.setBackgroundResource(R.drawable.green_badge);
            tv_late.setText("On Time");
        }
        tv_station.setText(station);
        tv_destination.setText("Towards " + destination);
        // "now" reads "Due now", "1" reads "Due in 1 minute", and any other value such as "5"
        // reads "Due in 5 minutes".
        if(dueIn.equals("now"))
            tv_due.setText("Due " + dueIn);
        else if(dueIn.equals("1"))
            tv_due.setText("Due in " + dueIn + " minute");
        else
            tv_due.setText("Due in " + dueIn + " minutes");
        // Removing the view from its parent collapses the row instead of leaving a blank line; the
        // cast requires the parent to be a LinearLayout.
        if(lastLocation.equals("not found")) {
            ((LinearLayout) tv_last_loc.getParent()).removeView(tv_last_loc);
        }
        else
            tv_last_loc.setText("Train " + lastLocation);
        tv_origin.setText("Origin: " + origin);
        // Both arrival rows are dropped only when both times are "00:00"; if just one is, both
        // rows are shown.
        if(schArrival.equals("00:00") && expArrival.equals("00:00")) {
            ((LinearLayout) tv_sch_a.getParent()).removeView(tv_sch_a);
            ((LinearLayout) tv_exp_a.getParent()).removeView(tv_exp_a);
        }
        else {
            tv_sch_a.setText("Scheduled Arrival: " + schArrival);
            tv_exp_a.setText("Expected Arrival: " + expArrival);
        }
        // Reuses late_num, so this row is hidden exactly when the badge reads "On Time".
        if(late_num == 0) {
            ((LinearLayout) tv_exp_d.getParent()).removeView(tv_exp_d);
        }
        else
            tv_exp_d.setText("Expected Departure: " + expDepart);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed so it applies to this activity's exit.
        overridePendingTransition(R.anim.search_animate_in, R.anim.search_animate_out);
    }

}
