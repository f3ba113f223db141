/*
 * Builds the role report form. The constructor fixes every field's place and leaves all of them
 * empty except the two version codes; the setters fill in the rest. Numeric values are written as
 * decimal text, and a null string is sent as empty.
 */
package com.galsavan.android.fusion.network.request;

/**
 * stat/role: the game's role data.
 */
public class RoleInfoRequest extends BaseRequest {

    /**
     * Only the version codes arrive here; app, channel, uid and role fields must be set through
     * the setters, or they go out as empty strings.
     */
    public RoleInfoRequest(String sdkVersionCode, String accessSdkVersionCode) {
        put("appid", "");
        put("appkey", "");
        put("channelid", "");
        put("uid", "");
        put("datatype", "");
        put("serverid", "");
        put("servername", "");
        put("roleid", "");
        put("rolename", "");
        put("rolelevel", "");
        put("rolesociaty", "");
        put("rolecreatetime", "");
        put("roleleveluptime", "");
        put("sdkversioncode", sdkVersionCode);
        put("accesssdkversioncode", accessSdkVersionCode);
    }

    public void setAppId(String appId) {
        put("appid", appId);
    }

    public void setAppKey(String appKey) {
        put("appkey", appKey);
    }

    public void setChannelId(String channelId) {
        put("channelid", channelId);
    }

    public void setUid(String uid) {
        put("uid", uid);
    }

    /**
     * The data type is sent as text, so 5 becomes "5".
     */
    public void setDataType(int dataType) {
        put("datatype", dataType + "");
    }

    public void setServerId(String serverId) {
        put("serverid", serverId);
    }

    public void setServerName(String serverName) {
        put("servername", serverName);
    }

    public void setRoleId(String roleId) {
        put("roleid", roleId);
    }

    public void setRoleName(String roleName) {
        put("rolename", roleName);
    }

    public void setRoleLevel(String roleLevel) {
        put("rolelevel", roleLevel);
    }

    public void setRoleSociaty(String roleSociaty) {
        put("rolesociaty", roleSociaty);
    }

    /**
     * Times are longs written in decimal; a 0 is sent as "0", not as empty.
     */
    public void setRoleCreateTime(long roleCreateTime) {
        put("rolecreatetime", roleCreateTime + "");
    }

    public void setRoleLevelUpTime(long roleLevelUpTime) {
        put("roleleveluptime", roleLevelUpTime + "");
    }
}
