/*
 * Abstract base whose constructor registers each new instance with the shared EventPublisher, so
 * subclasses get event delivery just by being created.
 */
package com.galsavan.android.fusion;

import com.galsavan.android.event.EventPublisher;

/**
 * Base of FusionSDK's event receivers. Creating one registers it with EventPublisher, so its
 * @EventSubscribe methods receive events from then on.
 */
public abstract class FusionEventReceiver {

    public FusionEventReceiver() {
        EventPublisher.getDefault().register(this);
    }
}
