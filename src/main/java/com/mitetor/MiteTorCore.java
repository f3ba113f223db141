package com.mitetor;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mitetor.uluinterface.AdIdCallback2;
import com.mitetor.utils.AdvertisingIdStore;
import com.mitetor.utils.Logger2;

/**
 * Singleton that binds to the Play services advertising id service and reports the id through a
 * callback.
 */
public class MiteTorCore {

    private static MiteTorCore instance;
    private Context context;
    private AdIdServiceConnection adConnection;

    private MiteTorCore() {

    }

    public static MiteTorCore getInstance() {
        if (instance == null) {
            instance = new MiteTorCore();
        }
        return instance;
    }

    /**
     * The id arrives later in onServiceConnected, not on return. The context is kept so
     * unbindAdService can use it.
     */
    public void fetchAdvertisingId(Context context, AdIdCallback2 adIdCallback) {
        this.context = context;
        PackageManager pm = this.context.getPackageManager();
        try {
            // The lookup result is not used. A missing Play Store only prints a stack trace, and
            // binding still goes ahead.
            pm.getPackageInfo("com.android.vending", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Each call replaces the stored connection, so unbindAdService only unbinds the most
        // recent binding.
        adConnection = new AdIdServiceConnection(adIdCallback);
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START");
        intent.setPackage("com.google.android.gms");
        this.context.bindService(intent, adConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Only valid after fetchAdvertisingId; before that, context and adConnection are null.
     */
    public void unbindAdService() {
        context.unbindService(adConnection);
    }
    class AdIdServiceConnection implements ServiceConnection {

        private AdIdCallback2 callback;

        public AdIdServiceConnection(AdIdCallback2 callback){
            this.callback = callback;
        };

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger2.getInstance().log(AdvertisingIdClient.class.getSimpleName(), "onServiceConnected");
            final Parcel data = Parcel.obtain();
            final Parcel reply = Parcel.obtain();
            try {
                // Reads the advertising id straight from the Play services binder
                data.writeInterfaceToken("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                try {
                    // A RemoteException reports failure and returns early. The finally block still
                    // recycles both parcels.
                    service.transact(1, data, reply, 0);
                } catch (RemoteException e) {
                    e.printStackTrace();
                    callback.onGetFail(e.getMessage());
                    return;
                }
                // readException rethrows an error raised on the service side, and nothing here
                // catches it, so neither callback runs in that case.
                reply.readException();
                String adId = reply.readString();
                // Stored before onGetSuccess so code run from the callback can already read it.
                AdvertisingIdStore.setAdvertisingId(adId);
                callback.onGetSuccess(adId);
            } finally {
                reply.recycle();
                data.recycle();
            }
        }
    }
}
