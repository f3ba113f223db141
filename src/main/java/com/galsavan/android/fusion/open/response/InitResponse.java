/*
 * Immutable pair holding the init outcome: the sdkExit flag and the extension text, both fixed at
 * construction and only read back afterwards.
 */
package com.galsavan.android.fusion.open.response;

import com.galsavan.android.common.annotation.KeepIt;

/**
 * The init result handed to the game; the extension is a JSON text (zone and desc).
 */
@KeepIt
public class InitResponse {
    private final boolean sdkExit;
    /**
     * Stored as given, so it may be null.
     */
    private final String extension;

    @KeepIt
    public InitResponse(boolean isSDKExit, String extension) {
        this.sdkExit = isSDKExit;
        this.extension = extension;
    }

    @KeepIt
    public boolean isSDKExit() {
        return sdkExit;
    }

    @KeepIt
    public String getExtension() {
        return extension;
    }
}
