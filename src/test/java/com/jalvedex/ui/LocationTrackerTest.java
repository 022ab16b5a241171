/*
 * Checks that a newly built LocationTracker, before it has any location, reports an empty address.
 */
package com.jalvedex.ui;

import static org.junit.Assert.assertEquals;

import com.jalvedex.social.PPYSocial;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The address of the best location seen so far.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationTrackerTest {
    @Test
    public void currentAddressBeforeAnyFixIsEmpty() {
        // Sets up the social layer with a fixed key provider before the tracker is built.
        PPYSocial.initWithConfig(RuntimeEnvironment.getApplication(), () -> "test-key");

        assertEquals("", new LocationTracker().getCurrentAddress());
    }
}
