package com.zaldevel.snipe;

/**
 * Base of the event receivers a web window registers with the event bus. Subscriptions are the
 * subclass's methods annotated with EventSubscribe, taking the payload as their one parameter.
 */
public class EventReceiver {
}
