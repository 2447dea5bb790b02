/*
 * Checks RewardVideoAdLimiter's daily cap. The server's ad frequency is stored as
 * AD_DISPLAY_MAX_LIMIT, each consumeOnce raises AD_DISPLAY_COUNT, and hasSurplusDisplayCount turns
 * false once the count reaches the cap. Moving LAST_AD_DISPLAY_TIME back a day starts the count
 * over, and a cap of 0 means there is no cap.
 */
package com.garrezo.minisdk.ad;

import com.garrezo.minisdk.Backend;
import com.garrezo.minisdk.internal.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoAdLimiterTest {

    @Test
    public void serversCapCountsShowsOfTheDay() throws Exception {
        Backend.reset();
        Backend.SERVER.setAdFreq(2);
        Backend.initialize();
        // Waits until initialize has stored the server's cap of 2 before the counting starts.
        Backend.await(() -> Preferences.getInt("AD_DISPLAY_MAX_LIMIT") == 2);

        assertTrue(RewardVideoAdLimiter.hasSurplusDisplayCount());
        RewardVideoAdLimiter.consumeOnce();
        assertTrue(RewardVideoAdLimiter.hasSurplusDisplayCount());
        // The second consume reaches the cap: a count of 2 against a cap of 2 leaves no surplus.
        RewardVideoAdLimiter.consumeOnce();
        assertEquals(2, Preferences.getInt("AD_DISPLAY_COUNT"));
        assertFalse(RewardVideoAdLimiter.hasSurplusDisplayCount());

        // a new day
        Preferences.putLong("LAST_AD_DISPLAY_TIME", System.currentTimeMillis() - 24 * 3600 * 1000L);
        // A last show 24 hours ago counts as a new day, so there is surplus even though the stored
        // count is still 2. The next consume then resets the count to 1.
        assertTrue(RewardVideoAdLimiter.hasSurplusDisplayCount());
        RewardVideoAdLimiter.consumeOnce();
        assertEquals(1, Preferences.getInt("AD_DISPLAY_COUNT"));

        // no cap
        RewardVideoAdLimiter.consumeOnce();
        // The count is back at 2, which would equal a cap of 2, yet a cap of 0 still reports
        // surplus.
        RewardVideoAdLimiter.setMaxLimit(0);
        assertTrue(RewardVideoAdLimiter.hasSurplusDisplayCount());
    }
}
