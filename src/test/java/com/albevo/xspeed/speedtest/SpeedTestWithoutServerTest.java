/*
 * Launches the main activity where no host resolves, reads the presenter's private lookup field by
 * reflection, and waits for the no-connection toast. It then checks that the field holds a
 * different object, a GetSpeedTestHostsHandler, which shows that the presenter started a new
 * lookup after the failure.
 */
package com.albevo.xspeed.speedtest;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.albevo.xspeed.R;
import com.albevo.xspeed.TestHost;
import com.albevo.xspeed.main.MainActivity;
import com.albevo.xspeed.util.speed.GetClientConfig;
import com.albevo.xspeed.util.speed.GetSpeedTestHostsHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Runs in a JVM where no host name resolves (pom.xml, execution without-server).
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestWithoutServerTest {

    @Test
    public void lookupThatFindsNoServerToastsAndLooksUpAgain() throws Exception {
        MainActivity activity = TestHost.launch().get();
        Field lookup = SpeedTestPresenter.class.getDeclaredField("getSpeedTestHostsHandler");
        lookup.setAccessible(true);
        // Kept so the later same-object check can compare against it.
        GetClientConfig first = (GetClientConfig) lookup.get(activity.speedTestPresenter);

        // The online lookup, then the bundled list, each given 15 s.
        String noConnection = activity.getString(R.string.toast_no_connection);
        // The 45 000 ms limit covers both 15 s attempts (30 s) plus 15 s of slack.
        assertTrue(TestHost.runUntil(() -> noConnection.equals(ShadowToast.getTextOfLatestToast()), 45_000));
        Object again = lookup.get(activity.speedTestPresenter);
        assertTrue(again instanceof GetSpeedTestHostsHandler);
        assertNotSame(first, again);
    }
}
