/*
 * Runs the agent twice against stub servers to check the campaign cache across starts. The first
 * start stores the campaign as a themes row and unit files, and the second start gets no campaign
 * from init. A live campaign is then reported available from the cache, while one past its expiry
 * leaves no row, no unit folder and an unavailable report.
 */
package com.greedygame.android.core2;

import static org.junit.Assert.*;

import com.greedygame.android.SdkRig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/** The campaign cache keeps the campaign, serves it offline, and purges it once expired. */
@RunWith(RobolectricTestRunner.class)
public class UnitManagerTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        SdkRig.reset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the agent on a server whose init answers no campaign, as a later start of the game would. */
    private SdkRig.Calls restartWithoutCampaign() throws Exception {
        // The first server is stopped and SDK state reset before the next start, so only what the
        // first run stored can supply a campaign.
        server.stop();
        SdkRig.reset();
        server = SdkRig.serve("v1.6/init.json", "{}");
        return SdkRig.startAgent();
    }

    @Test
    public void cachedOfflineCampaignIsServedWhenTheServerHasNone() throws Exception {
        server = StubServer.start().useAsProxy();
        SdkRig.startAgent();
        assertEquals(Collections.singletonList("5001 r42 1 1"),
                SdkRig.rows("SELECT theme_id, random_id, offline, priority FROM themes"));
        SdkRig.Calls calls = restartWithoutCampaign();
        // Only the calls after the first are compared; with no campaign in init, they must be
        // exactly one "available".
        assertEquals(Collections.singletonList("available"), calls.calls.subList(1, calls.calls.size()));
        assertTrue(new File(calls.agent.getNativeUnitPathById("unit-1923")).isFile());
        assertEquals("5001-r42", UnitManager.getInstance().getCurrentUnit());
    }

    @Test
    public void expiredCampaignIsPurgedAtTheNextStart() throws Exception {
        // The short expiry has passed by the restart, so the cached campaign must be purged then.
        server = SdkRig.serve("v1.6/init.json", SdkRig.campaign().put("expiry", 1000).toString());
        String path = SdkRig.startAgent().agent.getNativeUnitPathById("unit-1900");
        List<String> calls = restartWithoutCampaign().calls;
        assertEquals("unavailable", calls.get(calls.size() - 1));
        assertEquals(Arrays.asList(), SdkRig.rows("SELECT * FROM themes"));
        assertFalse(new File(path).getParentFile().exists());
    }
}
