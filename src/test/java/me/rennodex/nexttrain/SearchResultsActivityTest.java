/*
 * Opens SearchResultsActivity with a station in its intent, against IrishRailStub at 08:00, and
 * reads the cards back. card flattens one card into a line of texts, a row that is not VISIBLE
 * giving (gone) and the late badge given as its colour. tap and swipeDown send raw touch events;
 * swipeDown counts a load as done only when a different adapter object is set and the spinner has
 * stopped, so it relies on each load setting a new adapter.
 */
package me.rennodex.nexttrain;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest extends AgainstStub {

    private static SearchResultsActivity open(String station) throws Exception {
        Intent intent = new Intent().putExtra("STATION", station);
        SearchResultsActivity activity = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        await(() -> list(activity).getAdapter() != null);
        // Advancing the clock 100 ms runs work posted after the adapter was set, before the cards
        // are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static RecyclerView list(SearchResultsActivity activity) {
        return activity.findViewById(R.id.train_data);
    }

    private static String text(View card, int id) {
        TextView view = card.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "(gone)";
    }

    private static String card(SearchResultsActivity activity, int position) {
        View card = list(activity).getChildAt(position);
        TextView late = card.findViewById(R.id.train_late);
        // The badge is named by the drawable resource its background came from; no background
        // gives none.
        int badge = late.getBackground() == null ? 0 : shadowOf(late.getBackground()).getCreatedFromResId();
        String colour = badge == R.drawable.red_badge ? "red" : badge == R.drawable.green_badge ? "green" : "none";
        return String.join(" | ", text(card, R.id.train_time), late.getText() + " " + colour,
                text(card, R.id.train_destination), text(card, R.id.train_due), text(card, R.id.train_last_location),
                text(card, R.id.train_origin), text(card, R.id.train_sch_arrival), text(card, R.id.train_exp_arrival),
                text(card, R.id.train_exp_depart));
    }

    /** A finger's tap in the middle of the view. */
    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, view.getHeight() / 2);
        touch(view, MotionEvent.ACTION_UP, view.getHeight() / 2);
        // The second of idling runs delayed work, such as the click and any animation it starts,
        // before the test reads the card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, y, 0));
    }

    /** A finger's drag down the list, which refreshes it; returns once the new trains show. */
    private static void swipeDown(SearchResultsActivity activity) throws Exception {
        RecyclerView.Adapter before = list(activity).getAdapter();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swiperefresh);
        touch(swipe, MotionEvent.ACTION_DOWN, 10);
        // Forty moves of 20 px take the finger from 10 to 800, far enough that the layout starts
        // refreshing, as asserted below.
        for (int y = 20; y <= 800; y += 20) touch(swipe, MotionEvent.ACTION_MOVE, y);
        touch(swipe, MotionEvent.ACTION_UP, 800);
        assertTrue(swipe.isRefreshing());
        // Android's drawing tells the spinner that its animation ended, which then starts the
        // refresh; Robolectric does not draw, so the test tells it
        Method animationEnded = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnded.setAccessible(true);
        animationEnded.invoke(swipe.getChildAt(1)); // the spinner, beside the list
        await(() -> list(activity).getAdapter() != before && !swipe.isRefreshing());
    }

    @Test
    public void aStationsTrainsAreListedOneCardEach() throws Exception {
        SearchResultsActivity activity = open("Tara Street");
        assertEquals("Trains serving Tara Street", ((TextView) activity.findViewById(R.id.search_criteria)).getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Thirteen: the stub's trains at Tara Street due within its 90-minute window from 08:00.
        assertEquals(13, list(activity).getAdapter().getItemCount());

        // The 08:02 Howth train, late -2, is due 08:02 - 2 - 08:00 = 0 minutes; the stub sends 0,
        // IrishRailAPI turns it into now, and an early train gets green.
        assertEquals("08:02 | -2 green | Howth | Due now | Location: Departed Dublin Pearse | Origin: Bray"
                + " | Scheduled Arrival: 08:02 | Expected Arrival: 08:00 | Expected Departure: 08:00", card(activity, 0));
        // 07:58 + 3 - 08:00 gives due in 1, singular, expected times of 08:01 and red for a late
        // train; cards run soonest first.
        assertEquals("07:58 | +3 red | Bray | Due in 1 minute | Location: Departed Dublin Connolly | Origin: Howth"
                + " | Scheduled Arrival: 07:58 | Expected Arrival: 08:01 | Expected Departure: 08:01", card(activity, 1));
    }

    @Test
    public void atATrainsOriginTheArrivalRowsAreHidden() throws Exception {
        SearchResultsActivity activity = open("Maynooth");
        // Due in 15 at 08:15 means this line is 0 late, and at its origin the stub sends an empty
        // last location and 00:00 arrivals; the card then shows no late text or badge and hides
        // the location and all three timing rows.
        assertEquals("08:15 |  none | Tara Street | Due in 15 minutes | (gone) | Origin: Maynooth"
                + " | (gone) | (gone) | (gone)", card(activity, 0));
    }

    @Test
    public void aStationWithNoTrainsSaysSo() throws Exception {
        // The stub lists no trains for Docklands at 08:00, so the empty view replaces the heading
        // and the list.
        SearchResultsActivity activity = open("Docklands");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals("No Trains Found for Docklands", ((TextView) activity.findViewById(R.id.empty_msg)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.search_criteria).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void aRefreshThatFindsTrainsReplacesTheEmptyMessage() throws Exception {
        pointAtClosedPort();
        // The first load fails on the closed port and shows the same empty view as a station
        // without trains.
        SearchResultsActivity activity = open("Tara Street");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());

        // Called directly so the refresh reaches the stub again; AgainstStub otherwise resets the
        // address only after the test.
        pointAtStub();
        swipeDown(activity);
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_criteria).getVisibility());
        assertEquals(View.VISIBLE, list(activity).getVisibility());
        assertEquals(13, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void tappingACardExpandsThenCollapsesItsDetails() throws Exception {
        SearchResultsActivity activity = open("Tara Street");
        View card = list(activity).getChildAt(0);
        View details = card.findViewById(R.id.expand_view);

        tap(card);
        assertEquals(View.VISIBLE, details.getVisibility());
        // Expanding also raises the card to an elevation of 20.
        assertEquals(20f, card.getElevation(), 0);
        tap(card);
        assertEquals(View.GONE, details.getVisibility());
        // The third tap shows the toggle keeps working after a full round.
        tap(card);
        assertEquals(View.VISIBLE, details.getVisibility());
    }

    @Test
    public void swipingDownFetchesTheTrainsAgainWithoutADialog() throws Exception {
        SearchResultsActivity activity = open("Tara Street");
        // The first load's dialog; after the refresh the latest dialog must still be this one, so
        // a swipe opens none.
        Dialog firstDialog = ShadowDialog.getLatestDialog();
        swipeDown(activity);

        assertSame(firstDialog, ShadowDialog.getLatestDialog());
        assertEquals(13, list(activity).getAdapter().getItemCount());
    }
}
