/*
 * Shows the trains serving the station passed in the "STATION" extra. A background task fetches
 * the trains into the `trains` field, then binds them to a vertical RecyclerView through
 * TrainDataAdapter, or shows an empty message when there are none. Pull-to-refresh reruns the same
 * task without the blocking progress dialog. Tapping a card animates its detail area open or shut
 * through the static expand and collapse methods, which each install the other as the card's click
 * handler.
 */
package me.rennodex.nexttrain;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class SearchResultsActivity extends Activity {

    String station;
    TextView search_criteria;
    RelativeLayout empty;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    List<Train> trains;
    IrishRailAPI api;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView empty_string;
    /**
     * True only for the first load. The first swipe sets it to false, and nothing sets it back.
     */
    Boolean show_dialog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);

        //Allow IrishRailAPI to make network calls on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        api = new IrishRailAPI();

        Intent intent = getIntent();
        station = intent.getStringExtra("STATION");

        search_criteria = (TextView) findViewById(R.id.search_criteria);
        search_criteria.setText("Trains serving " + station);

        empty = (RelativeLayout) findViewById(R.id.empty);
        empty_string = (TextView) findViewById(R.id.empty_msg);

        recyclerView = (RecyclerView) findViewById(R.id.train_data);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Cards are laid out vertically in a single column.
        recyclerView.setLayoutManager(linearLayoutManager);

        loadUp loader = new loadUp();

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        // Starts the first load, which shows the progress dialog because show_dialog is still
        // true.
        loader.execute();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Cleared before the new task starts, so its onPreExecute skips the dialog and its
                // onPostExecute does not dismiss a dialog that was never created.
                show_dialog = false;

                swipeRefreshLayout.setRefreshing(true);
                loadUp refresh = new loadUp();
                refresh.execute();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reverses the transition MainActivity used when it opened this screen.
        overridePendingTransition(R.anim.search_animate_in, R.anim.search_animate_out);
    }

    /**
     * Opens a card's detail view. It raises the card's elevation, makes the next tap call
     * collapse, and measures the view's natural height at the parent's inner width. It then grows
     * the view from 1 px to that height and switches to WRAP_CONTENT on the last frame, so the
     * height follows content changes afterwards.
     */
    public static void expand(final View v) {

        final View parent = (View) v.getParent();
        final View card = (View) parent.getParent();

        card.findViewById(R.id.cardview).setElevation(20);

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse(parent.findViewById(R.id.expand_view));
            }
        });

        int width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // The width is fixed exactly and the height is left unspecified, so the measured height is
        // the full height the content needs at that width.
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // Starting at 1 px also overrides any height left by a previous collapse.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation animation = new Animation(){
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Example: with a target of 200 px, the height is 100 px at interpolated time 0.5,
                // then WRAP_CONTENT at 1.
                v.getLayoutParams().height = interpolatedTime == 1 ? RelativeLayout.LayoutParams.WRAP_CONTENT : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // The duration is the height in dp taken as milliseconds, so 300 px at density 2 animates
        // for 150 ms.
        animation.setDuration((int)(targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(animation);
    }

    /**
     * Closes a card's detail view. It drops the card's elevation, makes the next tap call expand,
     * and shrinks the view from its last measured height to nothing before hiding it.
     */
    public static void collapse(final View v) {

        final View parent = (View) v.getParent();
        final View card = (View) parent.getParent();
        card.findViewById(R.id.cardview).setElevation(0);

        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expand(parent.findViewById(R.id.expand_view));
            }
        });

        // Uses the height from the last measure pass, which reflects the view as currently shown.
        final int initialHeight = v.getMeasuredHeight();
        Animation animation = new Animation(){
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the view is hidden instead of being set to zero height. The
                // leftover height value is replaced by expand when it sets 1 px.
                if(interpolatedTime == 1){
                    v.setVisibility(View.GONE);
                }else{
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(animation);
    }

    /**
     * Fetches the station's trains off the main thread, then shows either the list or the empty
     * message and wires card taps to expand. The generic parameters are not used.
     */
    private class loadUp extends AsyncTask<List<Train>, List<Train>, List<Train>>{

        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if(show_dialog){
                dialog = ProgressDialog.show(SearchResultsActivity.this, "", "Getting train information...");
            }
        }

        @Override
        protected List<Train> doInBackground(List<Train>... params) {

            // Writes the outer `trains` field, which onPostExecute reads instead of its result
            // argument; both refer to the same list.
            trains = api.getStationData(station);

            return trains;
        }

        @Override
        protected void onPostExecute(List<Train> result) {
            super.onPostExecute(result);

            if(show_dialog){
                dialog.dismiss();
            }

            // Stops the swipe spinner whether the load came from a swipe or from the first open.
            swipeRefreshLayout.setRefreshing(false);

            // With no trains, the header and list are hidden and the empty panel names the
            // station. Otherwise the panel is hidden and both are shown again, which undoes an
            // earlier empty result.
            if(trains.isEmpty()){

                search_criteria.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);

                empty_string.setText("No Trains Found for " + station);
                empty.setVisibility(View.VISIBLE);
            }else{
                empty.setVisibility(View.GONE);
                search_criteria.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
            }

            // A new adapter is created on every load and replaces the previous one, even when the
            // list is empty.
            TrainDataAdapter adapter = new TrainDataAdapter(trains);
            recyclerView.setAdapter(adapter);

            recyclerView.startAnimation(AnimationUtils.loadAnimation(SearchResultsActivity.this, R.anim.push_up_in));

            adapter.setOnItemClickListener(new TrainDataAdapter.ClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                    // v is the tapped card's root view, so the lookup finds that card's own detail
                    // area.
                    expand(v.findViewById(R.id.expand_view));
                }
            });

        }
    }
}
