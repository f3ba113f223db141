/*
 * Presses back, then the caption's close, then back again, and answers each pUserWebEventJs query
 * with an empty string, a handled object and a handler exception in turn. Only the third answer
 * finishes the forum.
 */
package com.zaldevel.snipe;

import harness.AppHarness;
import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

/** Back and close on the forum ask the page (pUserWebEventJs); it stays on an empty or plain answer, closes on a handler exception. */
@RunWith(AppRunner.class)
public class WebBackTest {
    @Test
    public void backAndCloseAskThePageFirst() throws Exception {
        CenterActivity c = Page.openForum(new AppHarness());
        String[] answers = {"", "{\"handled\":true}", "{\"handler_exception\":\"no handler: pUserWebEventJs\"}"};
        for (int i = 0; i < answers.length; i++) {
            if (i == 1) Page.press(c, 1);   // the caption's close
            else c.onBackPressed();
            // Neither back nor close finishes the window directly; each first sends this query to
            // the page.
            assertEquals("pUserWebEventJs", Page.last(c).getString("handlerName"));
            Page.answer(c, answers[i]);
            assertEquals(i == 2, c.isFinishing());
        }
    }
}
