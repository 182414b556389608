/*
 * Drives MainActivity against IrishRailStub at 08:00; AgainstStub resets the API address after
 * every test, so a closed port lasts one test. open seeds saved station and time pairs, builds the
 * activity and waits until the station download has set the field's adapter; search types into the
 * field and clicks its neighbour; recent reads the recent list's adapter. The controller is kept
 * so a test can pause and resume the activity before reading a list that a search changed.
 */
package me.rennodex.nexttrain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AgainstStub {

    private ActivityController<MainActivity> controller;

    /** Opens the app with these recent stations saved, and waits for the station list. */
    private MainActivity open(String... stationsAndTimes) throws Exception {
        // getPreferences() keeps them in a file named after the activity
        SharedPreferences.Editor saved = RuntimeEnvironment.getApplication()
                .getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit();
        // Arguments alternate station name and saved time; an odd count throws on the missing
        // time.
        for (int i = 0; i < stationsAndTimes.length; i += 2) {
            saved.putString(stationsAndTimes[i], stationsAndTimes[i + 1]);
        }
        // commit writes at once, so the values are saved before setup builds the activity that
        // lists them.
        saved.commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The adapter is set even when the download fails, with no items, so this wait also ends
        // in the no-connection test.
        await(() -> field(activity).getAdapter() != null);
        return activity;
    }

    private static AutoCompleteTextView field(MainActivity activity) {
        return activity.findViewById(R.id.station_from);
    }

    private static void search(MainActivity activity, String text) {
        // Clicks the second child of the field's parent as the search button, so reordering that
        // layout breaks every search here.
        AutoCompleteTextView field = field(activity);
        field.setText(text);
        ((ViewGroup) field.getParent()).getChildAt(1).performClick();
    }

    private static List<String> recent(MainActivity activity) {
        ListView list = activity.findViewById(R.id.recent_stations);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add((String) list.getAdapter().getItem(i));
        return names;
    }

    @Test
    public void openingTheAppSuggestsTheDownloadedStations() throws Exception {
        // Built without open so the progress dialog can be checked while the station download is
        // still running.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Getting stations...", shadowOf((AlertDialog) progress).getMessage().toString());
        assertNotNull(((ImageView) activity.findViewById(R.id.next_train_logo)).getDrawable());

        await(() -> field(activity).getAdapter() != null);
        assertFalse(progress.isShowing());
        // 12 and Tara Street at index 11 follow the stations line of the stub's timetable, which
        // it serves in that order.
        assertEquals(12, field(activity).getAdapter().getCount());
        assertEquals("Tara Street", field(activity).getAdapter().getItem(11));
        // nothing saved yet: the heading is hidden
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.recent_stations_text).getVisibility());
    }

    @Test
    public void withNoConnectionADialogShowsAndSearchesAreRefused() throws Exception {
        pointAtClosedPort();
        MainActivity activity = open();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Internet Connection Found", shadowOf(dialog).getTitle().toString());
        assertEquals(0, field(activity).getAdapter().getCount());

        search(activity, "Tara Street");
        // With no stations downloaded even an exact name is refused, with this toast rather than
        // the select-a-station one.
        assertEquals("No internet connection found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchingAStationOpensItsTrainsAndSavesIt() throws Exception {
        MainActivity activity = open();
        search(activity, "Tara Street");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Tara Street", started.getStringExtra("STATION"));
        String time = activity.getPreferences(Context.MODE_PRIVATE).getString("Tara Street", "");
        // The saved time is two digits, two digits, four digits and a time, the same shape that
        // open seeds.
        assertTrue(time, time.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void onlyAnExactStationNameIsSearched() throws Exception {
        MainActivity activity = open();
        // Empty text, a prefix and a different letter case are each refused, so neither a prefix
        // nor another case is enough to search.
        for (String text : new String[]{"", "Tara", "tara street"}) {
            search(activity, text);
            assertEquals("Please select a station", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        assertTrue(activity.getPreferences(Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void aSixthRecentStationDropsTheEarliest() throws Exception {
        // Drumcondra's value sorts last as text but is the earliest time, so the expected list
        // only comes out if the app compares the values as times.
        MainActivity activity = open("Bray", "01/02/2026 10:00:03", "Howth", "01/02/2026 10:00:01",
                "Sutton", "01/02/2026 10:00:05", "Maynooth", "01/02/2026 10:00:02", "Drumcondra", "31/01/2026 23:59:59");
        search(activity, "Tara Street");

        controller.pause().resume();
        // Tara Street, just saved, comes first; then 10:00:05, 10:00:03, 10:00:02 and 10:00:01
        // order Sutton, Bray, Maynooth and Howth, and Drumcondra is dropped.
        assertEquals(Arrays.asList("Tara Street", "Sutton", "Bray", "Maynooth", "Howth"), recent(activity));
    }

    @Test
    public void recentStationsAreListedNewestFirstSearchedAgainAndRemoved() throws Exception {
        MainActivity activity = open("Bray", "01/02/2026 10:00:00", "Howth", "02/02/2026 09:00:00");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recent_stations_text).getVisibility());
        assertEquals(Arrays.asList("Howth", "Bray"), recent(activity));

        ListView list = activity.findViewById(R.id.recent_stations);
        // Clicking position 1, Bray, searches it and renews its saved time, so after the resume it
        // moves above Howth.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Bray", shadowOf(activity).getNextStartedActivity().getStringExtra("STATION"));
        controller.pause().resume();
        assertEquals(Arrays.asList("Bray", "Howth"), recent(activity));

        // The negative button comes first and must keep Bray; only the positive one removes it,
        // leaving Howth alone.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Remove Bray from your recent stations?", shadowOf(dialog).getMessage().toString());
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("Howth"), recent(activity));
        // The long clicks start nothing; the search's intent was already taken off the queue
        // above.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
