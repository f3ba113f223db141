package com.galsavan.android.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsavan.android.fusion.options.AssistActivity;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Job 2: JD_Init runs the permission check and the event chain until the game gets JD_ON_RESULT; a later JD_Init replays it. */
@RunWith(AppRunner.class)
public class FusionInitTest {

    static final String RESULT = "JD_ON_RESULT|{\"zone\":1,\"desc\":\"S1\"}";

    @Test
    public void initReachesTheGameAndIsReplayed() throws Exception {
        AppHarness h = new AppHarness();
        h.startGame();
        assertTrue(h.awaitUnity(RESULT, 30000));
        assertEquals(AssistActivity.class, h.started().get(0).launched.getClass());
        assertTrue(h.idleUntil(() -> h.server().stats().stream().anyMatch(s -> "stat/start".equals(s.get("path"))), 10000));

        long before = h.unityMessages().stream().filter(m -> m.contains(RESULT)).count();
        h.call("JD_Init");
        h.settle();
        assertTrue(h.unityMessages().stream().filter(m -> m.contains(RESULT)).count() > before);
        assertEquals(1, h.started().size());
    }
}
