// Stand-in for Google Play services' advertising-id service (the binder behind the intent
// com.google.android.gms.ads.identifier.service.START), an ad service of the device that is not rebuilt.
package com.google.android.gms.ads.identifier;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.UUID;

/** Answers transaction 1 with the device's advertising id, made once per run; other codes are refused as a binder does. */
public class AdvertisingIdService extends Binder {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    /**
     * Play services keeps the id until the user resets it, while this one changes with every
     * process start.
     */
    private static final String ID = UUID.randomUUID().toString();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        reply.writeString(ID);
        return true;
    }
}
