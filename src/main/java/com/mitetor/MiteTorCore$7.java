package com.mitetor;

import com.mitetor.Bean.ULURole;
import com.mitetor.utils.AppInfoUtils;
import com.mitetor.utils.HttpUtils;
import com.mitetor.utils.Logger2;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class MiteTorCore$7 implements Runnable {
    final MiteTorCore core;
    final ULURole role;
    final String eventName;
    final Map eventValues;

    MiteTorCore$7(MiteTorCore core, ULURole role, String eventName, Map eventValues) {
        this.core = core;
        this.role = role;
        this.eventName = eventName;
        this.eventValues = eventValues;
    }

    /**
     * Builds a role event and posts it on the calling thread; the server response is discarded.
     */
    public void run() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("gameId", AppInfoUtils.getGameId());
            jsonObject.put("roleId", this.role.getRoleId());
            jsonObject.put("roleName", this.role.getRoleName());
            jsonObject.put("serverId", this.role.getServerId());
            jsonObject.put("serverName", this.role.getServerName());
            jsonObject.put("eventName", this.eventName);
            JSONObject eventObject = new JSONObject();
            String key = null;
            // Every key is cast to String. A non-String key throws ClassCastException, which the
            // JSONException catch does not handle.
            Iterator iterator = this.eventValues.keySet().iterator();
            Logger2.getInstance().log(this.getClass().getSimpleName(), "uluTrackEvent  eventValues size=" + this.eventValues.size());

            while(iterator.hasNext()) {
                key = (String)iterator.next();
                eventObject.put(key, this.eventValues.get(key));
            }

            // eventValue is sent as a JSON string, not a nested object. For example, {"level":5}
            // becomes "{\"level\":5}".
            jsonObject.put("eventValue", eventObject.toString());
            HttpUtils.post(jsonObject.toString(), HttpUtils.trackEventUrl, false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
