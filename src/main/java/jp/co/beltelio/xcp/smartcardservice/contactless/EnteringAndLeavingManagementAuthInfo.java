/*
 * Contract for user-ID authentication info that also carries entry and exit location data: room,
 * floor, building, region, security level and an enter-room flag.
 */
package jp.co.beltelio.xcp.smartcardservice.contactless;

import jp.co.beltelio.xcp.smartcardservice.UserIdAuthInfo;

public interface EnteringAndLeavingManagementAuthInfo extends UserIdAuthInfo {
    public int getEnterRoomFlg();
    public int getRoomNo();
    public int getFloorNo();
    public int getBuildingNo();

    public int getRegionNo();

    public int getSecurityLevel();
}
