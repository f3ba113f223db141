/*
 * Drives a whole guest session through the game bridge. It covers login and auth, a repeated
 * onCreate that must not re-initialise, role data submission, and the user centre, customer
 * service, forum and vplayer pages, then switch-login and exit. Each opened page is recognised by
 * the URL found in its started activity's view tree. The stat/role report is checked at the local
 * server.
 */
package com.galsavan.android.fusion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.stream.Collectors;

/** Login, submit, user centre, customer service, forum, vplayer, switch (logout) and exit reach the platform. */
@RunWith(AppRunner.class)
public class FusionUserTest {

    @Test
    public void userCallsReachThePlatform() throws Exception {
        AppHarness h = new AppHarness();
        h.startGame();
        assertTrue(h.awaitUnity("JD_ON_RESULT", 30000));
        h.call("JD_Login");
        assertTrue(h.idleUntil(() -> h.tap("Guest"), 5000));
        assertTrue(h.awaitUnity("JD_ON_AUTH_RESULT|{\"suc\":true", 20000));
        assertTrue(h.unityMessages().contains("Main.ReceiveSDKJson(JD_ON_LOGIN_RESULT|{\"data\":\"success\"})"));

        FusionSDK.getInstance().onCreate(h.game()); // a re-created game activity must not re-initialise the platform
        h.settle();
        // Counted after settle, so a delayed re-init would already have reported.
        assertEquals(1, h.unityMessages().stream().filter(m -> m.contains("JD_ON_RESULT")).count());

        h.call("JD_SubmitExtraData", "2", "r1", "Hero", "10", "1700000000", "7", "S7", "1", "Z", "guild");
        h.call("JD_OpenUserCenter");
        h.call("JD_OpenCustomerService");
        FusionSDK.getInstance().openForum(h.game());
        FusionSDK.getInstance().openVPlayer(h.game());
        h.settle();
        // skip(1) drops the AssistActivity started during init, leaving the four pages in the
        // order they were opened.
        List<String> shown = h.started().stream().skip(1)
                .map(s -> AppHarness.describe(s.launched.getWindow().getDecorView())).collect(Collectors.toList());
        assertEquals(4, shown.size());
        // roleId r1 and serverId 7 are the second and sixth JD_SubmitExtraData arguments above, so
        // the user centre URL carries the submitted role.
        assertTrue(shown.get(0), shown.get(0).contains("/ulu/usercenter.html?gameId=sjsytw&uid=100001&roleId=r1&serverId=7"));
        assertTrue(shown.get(1), shown.get(1).contains("/ulu/customerservice.html?"));
        assertTrue(shown.get(2), shown.get(2).contains("/fusion/page/forum.html"));
        assertTrue(shown.get(3), shown.get(3).contains("/fusion/page/vplayer.html"));
        assertTrue(h.server().stats().stream().anyMatch(s -> "stat/role".equals(s.get("path")) && "r1".equals(s.get("roleid"))));

        h.call("JD_SwitchLogin");
        assertTrue(h.awaitUnity("JD_ON_LOGOUT", 5000));
        h.call("JD_Exit");
        assertTrue(h.idleUntil(h::processKilled, 5000));
    }
}
