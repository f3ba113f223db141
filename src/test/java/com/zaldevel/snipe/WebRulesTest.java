/*
 * Opens CenterActivity directly with a parameter map, without starting the game, and checks edge
 * cases of the bridge. Each test builds a fresh activity through open, which never calls
 * Page.loaded. This is what lets the last test press back before the page is ready.
 */
package com.zaldevel.snipe;

import com.galsavan.android.common.HashMapParcelable;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules of the forum window's bridge: malformed storage data, unknown handler, returnToGame without status, back before the page is ready. */
@RunWith(AppRunner.class)
public class WebRulesTest {
    private final AppHarness h = new AppHarness();

    private CenterActivity open() {
        // The value 42 under key 7 reappears as the middle argument of the finish log, and the
        // optional entry k=v is readable through getLocalStorage.
        HashMapParcelable params = new HashMapParcelable(), optional = new HashMapParcelable();
        params.append("1", "http://127.0.0.1:18321/fusion/page/forum.html");
        params.append("7", "42");
        optional.append("k", "v");
        CenterActivity.startActivity(h.app(), params, optional);
        assertTrue(h.idleUntil(() -> h.front() instanceof CenterActivity, 5000));
        return (CenterActivity) h.front();
    }

    @Test
    public void malformedStorageDataChangesNothing() throws Exception {
        CenterActivity c = open();
        // Unparsable data such as {key gives an empty key and a false or empty answer instead of
        // an error.
        assertEquals("{\"key\":\"\",\"contains\":false}", Page.call(c, "containsKey", "{key"));
        assertEquals("{\"key\":\"\",\"value\":\"\"}", Page.call(c, "getLocalStorage", "{key"));
        assertNull(Page.call(c, "setLocalStorage", "{key"));
        assertNull(Page.call(c, "remove", "{key"));
        // The optional k=v entry survives the malformed set and remove calls, so neither of them
        // touched storage.
        assertEquals("{\"key\":\"k\",\"value\":\"v\"}", Page.call(c, "getLocalStorage", "{\"key\":\"k\"}"));
    }

    @Test
    public void unknownHandlerAnswersAHandlerException() throws Exception {
        // An unknown handler name is answered with a handler_exception that names it.
        assertEquals("{\"handler_exception\":\"no handler: noSuchHandler\"}", Page.call(open(), "noSuchHandler", "{}"));
    }

    @Test
    public void returnToGameWithoutStatusReportsZero() throws Exception {
        CenterActivity c = open();
        // A returnToGame without a status is reported with status 0.
        assertNull(Page.call(c, "returnToGame", "{}"));
        assertTrue(h.idleUntil(c::isDestroyed, 5000));
        assertTrue(Page.finishLogged("f(1, 42, 0)"));
    }

    @Test
    public void backBeforeThePageIsReadyCloses() {
        CenterActivity c = open();
        // Because the page never finished loading, back closes the window without asking the page.
        c.onBackPressed();
        assertTrue(h.idleUntil(c::isDestroyed, 5000));
    }
}
