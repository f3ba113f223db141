/*
 * Keeps a process-wide list of receivers and delivers an int event with its payload by scanning
 * each receiver's class hierarchy for annotated methods. Because the list is a
 * CopyOnWriteArrayList, publish iterates a snapshot, and handlers may register or unregister
 * without disturbing a publish that is running. Matching is redone by reflection on every publish;
 * nothing is cached.
 */
package com.galsavan.android.event;

import android.util.Log;

import com.galsavan.android.common.annotation.KeepIt;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide event bus. Receivers are plain objects whose methods carry @EventSubscribe; publish
 * calls every matching method synchronously on the publishing thread.
 */
@KeepIt
public class EventPublisher {

    private static final String TAG = EventPublisher.class.getSimpleName();

    private final CopyOnWriteArrayList<Object> receivers = new CopyOnWriteArrayList<Object>();

    /**
     * Lazy holder: the instance is created on the first call to getDefault or getInstance, and
     * class initialisation ensures only one is ever made.
     */
    private static class InstanceHolder {
        private static final EventPublisher INSTANCE = new EventPublisher();
    }

    private EventPublisher() {
    }

    /**
     * Same instance as getInstance.
     */
    @KeepIt
    public static EventPublisher getDefault() {
        return InstanceHolder.INSTANCE;
    }

    @KeepIt
    public static EventPublisher getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @KeepIt
    public void register(Object receiver) {
        if (receiver != null) {
            // addIfAbsent compares with equals, so registering the same receiver twice still
            // delivers each event to it once.
            receivers.addIfAbsent(receiver);
        }
    }

    @KeepIt
    public void unregister(Object receiver) {
        if (receiver != null) {
            receivers.remove(receiver);
        }
    }

    @KeepIt
    public void publish(int event, Object data) {
        for (Object receiver : receivers) {
            // getDeclaredMethods returns each class's own methods of any visibility, so walking up
            // the superclasses finds handlers declared higher in the hierarchy.
            for (Class<?> clazz = receiver.getClass(); clazz != null && clazz != Object.class; clazz = clazz.getSuperclass()) {
                for (Method method : clazz.getDeclaredMethods()) {
                    EventSubscribe subscribe = method.getAnnotation(EventSubscribe.class);

                    if (subscribe == null || subscribe.event() != event) {
                        continue;
                    }

                    // Example: data 5 is boxed to Integer, so an Integer or Object parameter
                    // matches, while an int parameter does not because isInstance is false for
                    // primitive types; null data matches any non-primitive parameter.
                    Class<?>[] types = method.getParameterTypes();

                    // Only a single-parameter method whose type can hold the payload is called.
                    if (types.length != 1 || (data != null ? !types[0].isInstance(data) : types[0].isPrimitive())) {
                        continue;
                    }

                    try {
                        // Needed for private or package-private handlers, which reflection can't
                        // call otherwise.
                        method.setAccessible(true);
                        method.invoke(receiver, data);
                    } catch (InvocationTargetException e) {
                        // A handler's own exception arrives wrapped; its cause is logged and
                        // delivery goes on to the remaining handlers and receivers.
                        Log.e(TAG, "##F EE: event " + event + " handler failed", e.getCause());
                    } catch (Exception e) {
                        Log.e(TAG, "##F EE: event " + event + " not delivered", e);
                    }
                }
            }
        }
    }
}
