// Stand-in for Google Play services' com.google.android.gms.ads.identifier.AdvertisingIdClient
// (Google Maven only). The project only uses the class name, as a log tag.
package com.google.android.gms.ads.identifier;

/**
 * Empty here, while the Play services class offers getAdvertisingIdInfo.
 */
public class AdvertisingIdClient {
}
