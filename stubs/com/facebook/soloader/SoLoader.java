// Stand-in for com.facebook.soloader.SoLoader from the SoLoader AAR (com.facebook.soloader:soloader),
// which Maven cannot put on the class path. Only the member the project calls: loadLibrary.
package com.facebook.soloader;

public class SoLoader {

    /**
     * Plain System.loadLibrary that always returns true, while SoLoader returns false for a
     * library it had already loaded.
     */
    public static boolean loadLibrary(String name) {
        System.loadLibrary(name);
        return true;
    }
}
