/*
 * Plain role fields of the player, all public strings set directly.
 */
package com.obterex.sdk.fpx.core.data;

public class FPXGameData {
    public String roleId;
    public String roleLevel;
    public String vipLevel;
    public String createTimeTs;
    public String aid;
    public String serverId;
}
