/*
 * Tracks one device, saves it to devices.plist in the domain's data directory and reads it back
 * through a fresh domain. Tracking the same values again leaves the tracker clean, and the loaded
 * record's fields match the track() arguments.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import veldenia.ambi.model.Domain;

@RunWith(RobolectricTestRunner.class)
public class DeviceTrackerTest {
    @Test
    public void trackedDevicesAreSavedAndLoaded() {
        Domain domain = ModelFixture.start().domain;
        DeviceTracker tracker = domain.deviceTracker;
        tracker.track(0x1234, 7, 1, 2);
        tracker.save();
        assertFalse(tracker.dirty);
        assertTrue(new File(domain.getDataDir(), "devices.plist").isFile());
        // The values are the same as those saved, so dirty stays false and no new save is needed.
        tracker.track(0x1234, 7, 1, 2);
        assertFalse(tracker.dirty);

        // A second ModelFixture.start() gives a domain that loads the file just saved; its record
        // holds lastSeen 7, status 1 and flagsB 2 from track(0x1234, 7, 1, 2).
        DeviceTracker.DeviceRecord record = ModelFixture.start().domain.deviceTracker.entries.get(0x1234);
        assertEquals(7, record.lastSeen);
        assertEquals(2, record.flagsB);
        assertEquals(1, record.status);
    }
}
