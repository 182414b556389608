/*
 * One IrishRailAPI instance downloads once from the stub and once from a closed port, where the
 * failure empties the list and overwrites data with none.
 */
package me.rennodex.nexttrain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class IrishRailAPITest extends AgainstStub {

    @Test
    public void aFailedDownloadGivesNoneAndNoTrains() throws Exception {
        IrishRailAPI api = new IrishRailAPI();
        // 13 is what IrishRailStub lists for Tara Street at its 08:00 clock.
        assertEquals(13, api.getStationData("Tara Street").size());
        assertTrue(api.data.contains("<objStationData>"));

        pointAtClosedPort();
        assertTrue(api.getStationData("Tara Street").isEmpty());
        assertEquals("none", api.data);
    }
}
