/*
 * Logs in as guest, submits role data, then opens the user centre and customer service pages and
 * inspects the WebviewActivity intent each one starts. The helper open flattens an intent into
 * path, four query parameters and title joined by bars. One equality check therefore covers the
 * game id, the uid from login, and the role and server ids from JD_SubmitExtraData.
 */
package com.mitetor;

import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import com.mitetor.ui.WebviewActivity;
import harness.AppHarness;
import harness.AppRunner;
import org.junit.Test;
import org.junit.runner.RunWith;

/** JD_OpenUserCenter / JD_OpenCustomerService → WebviewActivity on the page with game id, uid and role. */
@RunWith(AppRunner.class)
public class UluUserCenterTest {
    @Test
    public void pagesOpenWithAccountAndRole() throws Exception {
        AppHarness h = Ulu.start();
        String uid = Ulu.guestLogin(h);
        h.call("JD_SubmitExtraData", "1", "r9", "Hero", "3", "1700000000", "s2", "S2", "z1", "Zone", "guild");
        // roleId and serverId are expected to be the second and sixth submitted fields, r9 and s2;
        // the other fields are not checked.
        String expect = "|sjsytw|" + uid + "|r9|s2|";
        assertEquals("/ulu/usercenter.html" + expect + "User Center", open(h, "JD_OpenUserCenter"));
        Ulu.tap(h, "Close");
        assertEquals("/ulu/customerservice.html" + expect + "Customer Service", open(h, "JD_OpenCustomerService"));
    }

    /**
     * Waits for the activity to start, checks that it is WebviewActivity, then joins path, gameId,
     * uid, roleId, serverId and title, with a missing parameter printing as null.
     */
    private static String open(AppHarness h, String call) throws Exception {
        h.call(call);
        h.settle(300, 10000);
        Intent intent = Ulu.lastStarted(h);
        assertEquals(WebviewActivity.class.getName(), intent.getComponent().getClassName());
        Uri url = Uri.parse(intent.getStringExtra("url"));
        return url.getPath() + "|" + url.getQueryParameter("gameId") + "|" + url.getQueryParameter("uid") + "|"
                + url.getQueryParameter("roleId") + "|" + url.getQueryParameter("serverId") + "|" + intent.getStringExtra("tittle");
    }
}
