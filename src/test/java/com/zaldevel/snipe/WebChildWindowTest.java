/*
 * Opens a child ScaleActivity from the forum page four times. Each time it checks the child's URL,
 * orientation, title and the para value in its storage, then leaves by a different route. Back,
 * close and the back key report cUserWebEventJs to the forum page, with the action as data.
 * webEvent instead returns its callbackContent to the child and sends parentEventPara to the
 * parent as webEventJs.
 */
package com.zaldevel.snipe;

import harness.AppHarness;
import harness.AppRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** openWindow opens ScaleActivity; its back, close and back key reach the parent page; webEvent closes it and forwards. */
@RunWith(AppRunner.class)
public class WebChildWindowTest {
    private static final String CLIP = "http://127.0.0.1:18321/fusion/page/vplayer.html";

    @Test
    public void childWindowOpensAndItsExitsReachTheParentPage() throws Exception {
        AppHarness h = new AppHarness();
        CenterActivity c = Page.openForum(h);
        // The para value p1 becomes what the child's getLocalStorage returns for the key para.
        String window = new JSONObject().put("url", CLIP).put("title", "Clip").put("showTitle", true).put("para", "p1").put("orientation", 0).toString();
        for (String action : new String[]{"back", "close", "keyboardBack", "webEvent"}) {
            // Opening is repeated every round, because every exit route closes the child.
            assertEquals("{\"code\":0}", Page.call(c, "openWindow", window));
            assertTrue(h.idleUntil(() -> h.front() instanceof ScaleActivity, 5000));
            ScaleActivity s = (ScaleActivity) h.front();
            assertEquals(CLIP, shadowOf(Page.web(s)).getLastLoadedUrl());
            // The orientation field is applied as the requested orientation; 0 is ActivityInfo's
            // landscape value.
            assertEquals(0, s.getRequestedOrientation());
            assertTrue(AppHarness.describe(s.getWindow().getDecorView()).contains("\"Clip\""));
            assertEquals("{\"key\":\"para\",\"value\":\"p1\"}", Page.call(s, "getLocalStorage", "{\"key\":\"para\"}"));
            // In the child's caption, press index 0 is back and index 1 is close.
            if (action.equals("back")) Page.press(s, 0);
            if (action.equals("close")) Page.press(s, 1);
            if (action.equals("keyboardBack")) s.onBackPressed();
            if (action.equals("webEvent")) {
                String ev = "{\"close\":true,\"parentEvent\":true,\"parentEventPara\":\"p2\",\"callbackContent\":\"cc\"}";
                assertEquals("{\"callbackContent\":\"cc\"}", Page.call(s, "webEvent", ev));
            }
            assertTrue(h.idleUntil(() -> h.front() == c, 5000));
            // The message the parent page received last must be this exit's report.
            JSONObject m = Page.last(c);
            boolean web = action.equals("webEvent");
            assertEquals(web ? "webEventJs" : "cUserWebEventJs", m.getString("handlerName"));
            assertEquals(web ? "p2" : "{\"action\":\"" + action + "\"}", m.getString("data"));
        }
    }
}
