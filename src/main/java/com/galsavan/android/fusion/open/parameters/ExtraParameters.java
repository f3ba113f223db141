/*
 * Carries the role data a game submits, as plain fields with getters and setters. Strings start
 * empty, and the data type and both times start at 0, so a value is null only if a setter is given
 * null. toString prints every field and quotes the strings.
 */
package com.galsavan.android.fusion.open.parameters;

import com.galsavan.android.common.annotation.KeepIt;

/**
 * Role data the game submits: the data type says which moment it is (for example 5 on exit).
 */
@KeepIt
public class ExtraParameters {
    /**
     * Gets only Java's default of 0, so data built without setDataType carries type 0.
     */
    private int dataType;
    private String serverId = "";
    private String serverName = "";
    private String roleId = "";
    private String roleName = "";
    /**
     * A string, not a number, so any text the game passes, such as "12" or "Lv12", is stored as
     * given.
     */
    private String roleLevel = "";
    private String roleSociaty = "";
    private String roleVip = "";
    /**
     * Both times are longs in whatever unit the game supplies; nothing here converts them.
     */
    private long roleCreateTime;
    private long roleLevelUpTime;

    @KeepIt
    public ExtraParameters() {
    }

    @KeepIt
    public int getDataType() {
        return dataType;
    }

    @KeepIt
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    @KeepIt
    public String getServerId() {
        return serverId;
    }

    @KeepIt
    public void setServerId(String serverId) {
        // No setter checks its input, so a null is stored as given and read back as null.
        this.serverId = serverId;
    }

    @KeepIt
    public String getServerName() {
        return serverName;
    }

    @KeepIt
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    @KeepIt
    public String getRoleId() {
        return roleId;
    }

    @KeepIt
    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    @KeepIt
    public String getRoleName() {
        return roleName;
    }

    @KeepIt
    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    @KeepIt
    public String getRoleLevel() {
        return roleLevel;
    }

    @KeepIt
    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    @KeepIt
    public String getRoleSociaty() {
        return roleSociaty;
    }

    @KeepIt
    public void setRoleSociaty(String roleSociaty) {
        this.roleSociaty = roleSociaty;
    }

    @KeepIt
    public String getRoleVip() {
        return roleVip;
    }

    @KeepIt
    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    @KeepIt
    public void setRoleCreateTime(long roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    @KeepIt
    public long getRoleLevelUpTime() {
        return roleLevelUpTime;
    }

    @KeepIt
    public void setRoleLevelUpTime(long roleLevelUpTime) {
        this.roleLevelUpTime = roleLevelUpTime;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers are not, for example dataType=5,
        // serverId='s1'; a null string prints as 'null'.
        return "ExtraParameters{dataType=" + dataType + ", serverId='" + serverId + "', serverName='" + serverName
                + "', roleId='" + roleId + "', roleName='" + roleName + "', roleLevel='" + roleLevel
                + "', roleSociaty='" + roleSociaty + "', roleVip='" + roleVip + "', roleCreateTime=" + roleCreateTime
                + ", roleLevelUpTime=" + roleLevelUpTime + "}";
    }
}
