/*
 * Opens TrainMoreInfo from intent extras alone, with no download, so unlike the other screen tests
 * it does not extend AgainstStub. open fixes the departure, station, destination, origin and
 * expected departure and varies late, due, last location and the two arrival times; text and badge
 * read a TextView and the drawable resource its background was made from.
 */
package me.rennodex.nexttrain;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrainMoreInfoTest {

    private static TrainMoreInfo open(String late, String dueIn, String lastLocation, String schArrival, String expArrival) {
        Intent intent = new Intent().putExtra("schdepart", "07:58").putExtra("late", late)
                .putExtra("station", "Tara Street").putExtra("destination", "Bray").putExtra("duein", dueIn)
                .putExtra("lastlocation", lastLocation).putExtra("origin", "Howth").putExtra("scharrival", schArrival)
                .putExtra("exparrival", expArrival).putExtra("expdepart", "08:01");
        return Robolectric.buildActivity(TrainMoreInfo.class, intent).setup().get();
    }

    private static TextView view(TrainMoreInfo activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(TrainMoreInfo activity, int id) {
        return view(activity, id).getText().toString();
    }

    private static int badge(TrainMoreInfo activity) {
        return shadowOf(view(activity, R.id.train_late).getBackground()).getCreatedFromResId();
    }

    @Test
    public void theDetailsScreenShowsATrainAndBackLeavesIt() {
        // A late of 3 gets a plus sign and a red badge, a due of 1 the singular minute, and the
        // last location a Train prefix.
        TrainMoreInfo activity = open("3", "1", "Departed Dublin Connolly", "07:58", "08:01");
        assertEquals("07:58", text(activity, R.id.train_schdepart));
        assertEquals("+3", text(activity, R.id.train_late));
        assertEquals(R.drawable.red_badge, badge(activity));
        assertEquals("Tara Street", text(activity, R.id.train_station));
        assertEquals("Towards Bray", text(activity, R.id.train_destination));
        assertEquals("Due in 1 minute", text(activity, R.id.train_duein));
        assertEquals("Train Departed Dublin Connolly", text(activity, R.id.train_lastlocation));
        assertEquals("Origin: Howth", text(activity, R.id.train_origin));
        assertEquals("Scheduled Arrival: 07:58", text(activity, R.id.train_scharrival));
        assertEquals("Expected Arrival: 08:01", text(activity, R.id.train_exparrival));
        assertEquals("Expected Departure: 08:01", text(activity, R.id.train_expdepart));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onTimeAndEarlyTrainsAndMissingValues() {
        // now and not found are the values IrishRailAPI substitutes for a due of 0 and an empty
        // location.
        TrainMoreInfo onTime = open("0", "now", "not found", "00:00", "00:00");
        assertEquals("On Time", text(onTime, R.id.train_late));
        assertEquals(R.drawable.green_badge, badge(onTime));
        assertEquals("Due now", text(onTime, R.id.train_duein));
        // These views are removed from the layout, not hidden; the expected departure goes too
        // although its extra is the same 08:01 the first test shows, so its removal follows from
        // the other values.
        for (int removed : new int[]{R.id.train_lastlocation, R.id.train_scharrival, R.id.train_exparrival, R.id.train_expdepart}) {
            assertNull(onTime.findViewById(removed));
        }

        // -2 keeps its own sign with no plus and still gets green, 12 takes the plural, and a
        // 00:00 scheduled arrival is shown as text when the expected arrival is a real time.
        TrainMoreInfo early = open("-2", "12", "Departed Howth", "00:00", "07:56");
        assertEquals("-2", text(early, R.id.train_late));
        assertEquals(R.drawable.green_badge, badge(early));
        assertEquals("Due in 12 minutes", text(early, R.id.train_duein));
        assertEquals("Scheduled Arrival: 00:00", text(early, R.id.train_scharrival));
    }
}
