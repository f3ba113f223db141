/*
 * Builds the InitResponse for zone-based games. It reads the current zone id and description from
 * FusionSDK, packs them into a small JSON object, and pairs that object with the exit flag.
 */
package com.galsavan.android.fusion.open.helper;

import com.galsavan.android.common.Numeric;
import com.galsavan.android.common.annotation.KeepIt;
import com.galsavan.android.fusion.FusionSDK;
import com.galsavan.android.fusion.open.response.InitResponse;

import org.json.JSONException;
import org.json.JSONObject;

@KeepIt
public class InitResponseHelper {

    /**
     * An init response whose extension holds the current zone, e.g. {"zone":7,"desc":"S7"}. A zone
     * id that is not a number is sent as -1.
     */
    @KeepIt
    public static InitResponse ZoneInitResponseFactory(boolean sdkExit) {
        JSONObject extension = new JSONObject();
        try {
            extension.put("zone", Numeric.convertToNumber(FusionSDK.getInstance().getZoneId(), -1));
            extension.put("desc", FusionSDK.getInstance().getZoneDesc());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The extension is passed as JSON text, not as the JSONObject itself.
        return new InitResponse(sdkExit, extension.toString());
    }
}
