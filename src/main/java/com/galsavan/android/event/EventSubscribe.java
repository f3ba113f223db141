/*
 * Method annotation kept at runtime so EventPublisher can read it; its event id must equal the
 * published int for the method to be called.
 */
package com.galsavan.android.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method of a registered receiver that EventPublisher calls for the given event id. The
 * method takes one parameter, the published data.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventSubscribe {
    int event();
}
