/*
 * Creates the platform's default X509 trust manager and a TLS socket factory built on it on first
 * use, then caches both in static fields for the life of the process. socketFactory calls
 * trustManager, so the factory and the manager it returns form one pair. Both methods are
 * synchronized on the class, so concurrent first calls build each object only once. On failure
 * they throw IllegalStateException and leave the field null, so a later call tries again.
 */
package com.galsavan.android.common.okhttp.ssl;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The platform's default trust: one X509TrustManager from the default TrustManagerFactory (the
 * system's trusted certificates) and a TLS socket factory built on that same trust manager.
 */
public class SslSocketFactories {

    private static X509TrustManager trustManager;

    private static SSLSocketFactory socketFactory;

    private SslSocketFactories() {
    }

    public static synchronized X509TrustManager trustManager() {
        if (trustManager == null) {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory load the platform's default certificate store.
                factory.init((KeyStore) null);
                TrustManager[] trustManagers = factory.getTrustManagers();
                // The first X509TrustManager in the array is taken; managers of other kinds are
                // skipped.
                for (TrustManager tm : trustManagers) {
                    if (tm instanceof X509TrustManager) {
                        trustManager = (X509TrustManager) tm;
                        break;
                    }
                }
                if (trustManager == null) {
                    throw new IllegalStateException("No default X509TrustManager: " + Arrays.toString(trustManagers));
                }
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("Default trust manager unavailable", e);
            }
        }
        return trustManager;
    }

    public static synchronized SSLSocketFactory socketFactory() {
        if (socketFactory == null) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                // Null key managers mean no client certificate is offered, and a null SecureRandom
                // selects the default source.
                context.init(null, new TrustManager[]{trustManager()}, null);
                socketFactory = context.getSocketFactory();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException("TLS context unavailable", e);
            }
        }
        return socketFactory;
    }
}
