/*
 * Main screen for choosing a station. A background task loads every station name into an
 * autocomplete box, and the activity's private preferences keep recent searches, each stored as
 * the station name with the time it was picked in "dd/MM/yyyy HH:mm:ss" form. The recent list is
 * rebuilt from those preferences, newest first, whenever it may have changed. Picking a station,
 * either by typing an exact name or by tapping a recent row, stamps the current time and opens
 * SearchResultsActivity with the name in the "STATION" extra. Throughout, an api.data value of
 * "none" is treated as having no connection.
 */
package me.rennodex.nexttrain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MainActivity extends Activity {

    /**
     * Stays null until the station loader's onPostExecute finds the view and attaches the station
     * adapter.
     */
    AutoCompleteTextView station_from;
    ArrayAdapter<String> adapter;
    IrishRailAPI api;
    /**
     * Full list of valid station names, filled in by the loader's background step and used by
     * invokeSearch for exact-name checks.
     */
    List<String> stations;
    List<String> recentStations;
    ImageView logo;
    Drawable trainLogo;
    Animation slideRight;
    ListView recent_stations_list;
    ArrayAdapter<String> recent_stations_adapter;
    /**
     * Snapshot of the saved preferences taken by the last getAll call, so entries written since
     * then are not in it.
     */
    Map<String, ?> recent_stations;
    TextView recent_stations_text;
    /**
     * Keys are station names and values are timestamp strings, so saving a station that is already
     * stored overwrites its time instead of adding a second row.
     */
    SharedPreferences saved_stations;
    /**
     * Single editor shared by every write, removal and prune in this activity.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Create activity
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //Allow IrishRailAPI to make network calls on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        //Create api to get information
        api = new IrishRailAPI();

        //Show the train logo on the main screen
        logo = (ImageView) findViewById(R.id.next_train_logo);
        trainLogo = getResources().getDrawable(R.drawable.train);
        logo.setImageDrawable(trainLogo);

        slideRight = AnimationUtils.loadAnimation(this, R.anim.search_animate_in);
        // The 1500 ms duration is set in code and replaces whatever duration the animation
        // resource gives.
        slideRight.setDuration(1500);
        logo.startAnimation(slideRight);

        //Load list of stations so they can be searched through
        loadUp getStations = new loadUp();
        // The task runs asynchronously, so `stations` and `station_from` are only set once it
        // finishes and onCreate carries on without them.
        getStations.execute();

        //Load up saved stations into memory if available
        saved_stations = getPreferences(Context.MODE_PRIVATE);
        editor = saved_stations.edit();
        recent_stations = saved_stations.getAll();

        recent_stations_text = (TextView) findViewById(R.id.recent_stations_text);

        // Must run before the listeners below are attached, because refreshRecent is what looks up
        // and assigns recent_stations_list. Calling the setters first would hit a null field.
        refreshRecent();

        recent_stations_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A stored station can still only be opened when the last station fetch did not
                // report "none".
                if(!api.data.equals("none")){

                    String station_selected = parent.getItemAtPosition(position).toString();

                    DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                    Date now = new Date();
                    String time = df.format(now);

                    // Re-stamping the tapped station with the current time moves it to the top the
                    // next time the list is rebuilt.
                    editor.putString(station_selected, time);
                    editor.apply();

                    Intent search_result_activity = new Intent(view.getContext(), SearchResultsActivity.class);
                    search_result_activity.putExtra("STATION", station_selected);
                    startActivity(search_result_activity);

                    // Called straight after startActivity so the main-screen enter and exit
                    // animations replace the default transition.
                    overridePendingTransition(R.anim.main_animate_in, R.anim.main_animate_out);

                }else{
                    Toast.makeText(MainActivity.this, "No internet connection found", Toast.LENGTH_LONG).show();
                }
            }
        });

        recent_stations_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // Declared final so the dialog's button listener below can capture it.
                final String station_to_remove = parent.getItemAtPosition(position).toString();

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage("Remove " + station_to_remove + " from your recent stations?");
                builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editor.remove(station_to_remove);
                        editor.apply();
                        // apply updates the in-memory preferences at once, so the rebuild already
                        // leaves out the removed station.
                        refreshRecent();
                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.show();

                // Returning true consumes the long press so the normal item click does not also
                // open the station.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the list when coming back from the results screen so the newly stamped station
        // shows first. It also runs right after onCreate on first launch.
        refreshRecent();
    }

    /**
     * Used by the autocomplete's item click. The typed text must match a loaded station name
     * exactly, including case and spacing, or the user is asked to pick a station.
     */
    public void invokeSearch(View v) {

        if(!api.data.equals("none")){

            String station = station_from.getText().toString();
            Intent search_result_activity;

            Boolean station_exists = false;

            for (String name : stations) {
                if (name.equals(station)) {
                    station_exists = true;
                    break;
                }
            }

            // Whitespace-only input is rejected here even if a match was found.
            if (!station.trim().equals("") && station_exists) {

                //Launch SearchResultsActivity with selected station
                search_result_activity = new Intent(this, SearchResultsActivity.class);
                search_result_activity.putExtra("STATION", station);

                DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                Date now = new Date();
                String time = df.format(now);

                // The stamp is written before pruning, so a sixth distinct station pushes the
                // count over five and triggers the removal below.
                editor.putString(station.trim(), time);
                editor.apply();

                //If there are more than 5 stations to be stored, remove oldest one
                List<Date> dates = new ArrayList<>();
                Date earliest = new Date();
                String station_to_remove = "";

                // Example: with six saved stations the one with the oldest time is removed,
                // leaving five. The candidates come from recent_stations as last loaded by
                // refreshRecent, not from the map just written.
                if (saved_stations.getAll().size() > 5) {

                    for (Map.Entry<String, ?> entry : recent_stations.entrySet()) {

                        //Get time of when recent stations were saved
                        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                        try {
                            Date val = dateFormat.parse(entry.getValue().toString());

                            dates.add(val);
                            // The minimum is recomputed after each parsed date, so after the loop
                            // it holds the oldest time among every entry that parsed.
                            earliest = Collections.min(dates);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    for (Map.Entry<String, ?> entry : recent_stations.entrySet()) {

                        //Get time of when recent stations were saved
                        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                        try {

                            Date val = dateFormat.parse(entry.getValue().toString());

                            // Times are compared to the second. If several entries share the
                            // oldest time, only the first one reached is removed.
                            if(val.compareTo(earliest) == 0){

                                //Set station to remove to the station with the earliest date
                                station_to_remove = entry.getKey();
                                break;
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    //Remove the station that hasn't been searched recently
                    editor.remove(station_to_remove);
                    editor.apply();
                }

                // The search opens only after the prune has been applied.
                startActivity(search_result_activity);

                overridePendingTransition(R.anim.main_animate_in, R.anim.main_animate_out);

            } else {
                Toast.makeText(this, "Please select a station", Toast.LENGTH_SHORT).show();
            }

        }else{
            Toast.makeText(this, "No internet connection found", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Rebuilds the recent list from preferences each time. It hides the header when nothing is
     * saved and orders stations by their stored time, newest first.
     */
    private void refreshRecent(){

        if(saved_stations.getAll().size() == 0){
            // INVISIBLE rather than GONE keeps the header's space in the layout.
            recent_stations_text.setVisibility(View.INVISIBLE);
        }else{
            recent_stations_text.setVisibility(View.VISIBLE);
        }

        recentStations = new ArrayList<>();

        //Binds ListView layout to variable
        recent_stations_list = (ListView) findViewById(R.id.recent_stations);

        // Also refreshes the shared snapshot that invokeSearch later scans for pruning.
        recent_stations = saved_stations.getAll();

        Map<Date, String> dateToStation = new HashMap<>();

        for (Map.Entry<String, ?> entry : recent_stations.entrySet()) {

            //Get time of when recent station searched was saved
            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            // An entry whose value does not parse with this pattern is logged and left out of the
            // list.
            try {
                Date date = df.parse(entry.getValue().toString());

                dateToStation.put(date, entry.getKey());

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        //Sort the Map by date
        Map<Date, String> sorted = new TreeMap<Date, String>(new Comparator<Date>() {
            public int compare(Date lhs, Date rhs) {
                return rhs.compareTo(lhs);
            }
        });

        sorted.putAll(dateToStation);

        //Add the sorted station names into recentStations
        recentStations.addAll(sorted.values());

        //Load list of recent stations into items for populating ListView
        recent_stations_adapter = new ArrayAdapter<>(this, R.layout.station_item, recentStations);

        //Populate recentStations to ListView
        recent_stations_list.setAdapter(recent_stations_adapter);

    }

    /**
     * Loads the station list off the main thread behind a progress dialog, then connects the
     * autocomplete box. The generic parameters are not used; the result also goes into the outer
     * `stations` field.
     */
    private class loadUp extends AsyncTask<List<String>, List<String>, List<String>>{

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(MainActivity.this, "", "Getting stations...");
        }

        @Override
        protected List<String> doInBackground(List<String> ... params) {

            // Runs on a worker thread and writes the outer field directly, so other code sees the
            // list only after this returns.
            stations = api.getAllStations();

            return stations;
        }

        @Override
        protected void onPostExecute(List<String> result) {
            super.onPostExecute(result);

            // The offline alert is extra; the code after it still runs and sets up the
            // autocomplete from whatever `stations` holds.
            if(api.data.equals("none")){

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("No Internet Connection Found");
                builder.setMessage("This application requires an internet connection to provide train information. " +
                        "Please check your network settings and try again.");
                builder.setPositiveButton("Got It", null);
                builder.show();

            }

            // The progress dialog is dismissed in both the online and offline cases.
            dialog.dismiss();

            //Load list of stations into items for populating AutoCompleteTextView
            adapter = new ArrayAdapter<>(MainActivity.this, R.layout.station_item, stations);

            station_from = (AutoCompleteTextView) findViewById(R.id.station_from);
            station_from.setAdapter(adapter);

            station_from.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Choosing a suggestion starts the search at once, without a separate button
                    // press.
                    invokeSearch(view);
                }
            });

        }
    }
}
