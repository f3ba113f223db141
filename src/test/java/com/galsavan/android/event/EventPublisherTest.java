/*
 * Checks EventPublisher's dispatch rules. @EventSubscribe methods of a registered object,
 * including a private one in its superclass, get an event only when the payload fits their
 * parameter type. Registering twice still delivers once, and unregistering stops delivery. A
 * FusionEventReceiver subclass is reached without any register call.
 */
package com.galsavan.android.event;

import static org.junit.Assert.assertEquals;

import com.galsavan.android.fusion.FusionEventReceiver;

import harness.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rule: an event reaches the registered receivers' methods subscribed to it, with a payload they take. */
@RunWith(AppRunner.class)
public class EventPublisherTest {

    /**
     * Static so deliveries to every receiver, including the anonymous one, land in one ordered
     * list for the final comparison.
     */
    static final List<String> got = new ArrayList<>();

    static class Base {
        @EventSubscribe(event = 7101)
        private void inherited(String s) {
            got.add(this + " base " + s);
        }
    }

    static class Receiver extends Base {
        final String name;

        Receiver(String name) {
            this.name = name;
        }

        @EventSubscribe(event = 7102)
        void text(String s) {
            got.add(name + " text " + s);
        }

        @EventSubscribe(event = 7102)
        void number(Integer i) {
            got.add(name + " number " + i);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    @Test
    public void eventsReachOnlyTheirSubscribers() {
        Receiver a = new Receiver("a");
        Receiver b = new Receiver("b");
        EventPublisher.getDefault().register(a);
        // The second register of the same object must not double deliveries; "a text y" is
        // expected once.
        EventPublisher.getDefault().register(a);
        EventPublisher.getDefault().register(b);
        EventPublisher.getDefault().unregister(b);
        // Never registered here, so the "self-registered y" entry shows that constructing a
        // FusionEventReceiver registers it.
        new FusionEventReceiver() {
            @EventSubscribe(event = 7102)
            void own(String s) {
                got.add("self-registered " + s);
            }
        };
        EventPublisher.getInstance().publish(7101, "x");
        EventPublisher.getInstance().publish(7102, "y");
        // No method subscribes to 7103, so this adds nothing.
        EventPublisher.getInstance().publish(7103, "z");
        assertEquals(Arrays.asList("a base x", "a text y", "self-registered y"), got);
    }
}
