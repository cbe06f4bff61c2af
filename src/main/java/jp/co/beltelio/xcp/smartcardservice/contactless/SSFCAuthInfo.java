/*
 * Builds an immutable entry and exit record from a FeliCa card's SSFC identifiers. The constructor
 * reads a flag byte whose low six bits say which optional values are present, decodes each present
 * one, and leaves the others at -1. It then reads the access mode and accepts the record only if
 * that mode was read and is not 0x01. Otherwise it throws, so a card that is not a FelicaCard, or
 * one with no flag identifier, always fails. The getters return the decoded values.
 */
package jp.co.beltelio.xcp.smartcardservice.contactless;

import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCard;
import jp.co.beltelio.xcp.smartcardio.contactless.ContactlessCardException;
import jp.co.beltelio.xcp.smartcardio.contactless.FelicaCard;
import jp.co.beltelio.xcp.smartcardio.contactless.SSFCCustom;

public class SSFCAuthInfo implements EnteringAndLeavingManagementAuthInfo{
    
    /**
     * Each location value stays -1 when its flag bit is clear or its identifier returns null.
     */
    private final int enterRoomFlg;
    private final int roomNo;
    private final int floorNo;
    private final int buildingNo;
    private final int regionNo;
    private final int securityLevel;
    private final int accessMode;
    private final String userID;
    private final String type;
    
    /**
     * userID and type are stored exactly as given, with no checks, and only when the access-mode
     * check passes.
     */
    public SSFCAuthInfo(ContactlessCard card, String userID, String type) throws ContactlessCardException{
        int enterRoomFlg = -1;
        int roomNo       = -1;
        int floorNo      = -1;
        int buildingNo   = -1;
        int regionNo     = -1;
        int securityLevel = -1;
        int accessMode   = -1;
        if(card instanceof FelicaCard){
            FelicaCard fc = (FelicaCard)card;
            Object flg = fc.getIdentifier(SSFCCustom.ssfc_flgSetting);
            if (flg != null) {
                byte[] flgBuf = (byte[])flg;
                
                // Bit 0x01 of the first flag byte gates the enter-room flag. For example,
                // flgBuf[0] = 0x05 (0x01 | 0x04) reads only this flag and the floor number, and
                // the rest stay -1.
                if((flgBuf[0] & 0x01) != 0){
                	Object v = fc.getIdentifier(SSFCCustom.ssfc_enterRoomFlg);
                	// The enter-room flag is the first byte taken as signed, so 0x01 gives 1 and
                	// 0xFF gives -1.
                	if(v != null)
                		enterRoomFlg = ((byte[])v)[0];
                }
                
                // two-byte values: high byte * 256 + low byte (unsigned bytes)
                if((flgBuf[0] & 0x02) != 0){
                	Object v = fc.getIdentifier(SSFCCustom.ssfc_roomNo);
                	if(v != null) {
                		// Each two-byte value needs at least two bytes in the returned array; a
                		// shorter array throws ArrayIndexOutOfBoundsException.
                		byte[] buf = (byte[])v;
                		// Unsigned bytes: {0x01, 0x02} gives 1*256+2 = 258, and {0x00, 0x80} gives
                		// 128 because each byte is masked to 0..255.
                		roomNo = (buf[0] & 0xFF) * 256 + (buf[1] & 0xFF);
                	}
                }
                
                // Bit 0x04 gates the floor number, which is decoded the same way as the room
                // number.
                if((flgBuf[0] & 0x04) != 0){
                	Object v = fc.getIdentifier(SSFCCustom.ssfc_floorNo);
                	if(v != null) {
                		byte[] buf = (byte[])v;
                		floorNo = (buf[0] & 0xFF) * 256 + (buf[1] & 0xFF);
                	}
                }
                
                // Bit 0x08 gates the building number.
                if((flgBuf[0] & 0x08) != 0){
                	Object v = fc.getIdentifier(SSFCCustom.ssfc_buildingNo);
                	if(v != null) {
                		byte[] buf = (byte[])v;
                		buildingNo = (buf[0] & 0xFF) * 256 + (buf[1] & 0xFF);
                	}
                }
                
                // Bit 0x10 gates the region number.
                if((flgBuf[0] & 0x10) != 0){
                	Object v = fc.getIdentifier(SSFCCustom.ssfc_regionNo);
                	if(v != null) {
                		byte[] buf = (byte[])v;
                		regionNo = (buf[0] & 0xFF) * 256 + (buf[1] & 0xFF);
                	}
                }
                
                // Bit 0x20 gates the security level; bits 0x40 and 0x80 of the flag byte are never
                // tested.
                if((flgBuf[0] & 0x20) != 0){
                	Object v = fc.getIdentifier(SSFCCustom.ssfc_securityLevel);
                	if(v != null) {
                		byte[] buf = (byte[])v;
                		securityLevel = (buf[0] & 0xFF) * 256 + (buf[1] & 0xFF);
                	}
                }
                
                // The access mode is read whenever the flag identifier exists, whatever the flag
                // bits are, and is the first byte taken as signed.
                Object mode = fc.getIdentifier(SSFCCustom.ssfc_accessMode);
                if(mode != null){
                    accessMode = ((byte[])mode)[0];
                }
            }
        }
        // The decoded values go into the final fields before validation; when the check below
        // throws, the object is never returned to the caller.
        this.enterRoomFlg = enterRoomFlg;
        this.roomNo       = roomNo;
        this.floorNo      = floorNo;
        this.buildingNo   = buildingNo;
        this.regionNo     = regionNo;
        this.securityLevel = securityLevel;
        this.accessMode   = accessMode;
        
        // -1 means no mode was read: the card is not a FelicaCard, or the flag or mode identifier
        // is missing. Both -1 and 0x01 are rejected. A stored byte 0xFF also reads as -1 and is
        // rejected in the same way.
        if(accessMode != -1 && accessMode != 0x01) {
            this.userID       = userID;
            this.type         = type;
        } else {
            throw new ContactlessCardException("Invalid SSFC Access Mode: " 
                                               + accessMode);
        }
    }
    
    public int getBuildingNo() {
        return buildingNo;
    }
    
    public int getEnterRoomFlg() {
        return enterRoomFlg;
    }
    
    public int getFloorNo() {
        return floorNo;
    }
    
    public int getRegionNo() {
        return regionNo;
    }
    
    public int getRoomNo() {
        return roomNo;
    }
    
    public int getSecurityLevel() {
        return securityLevel;
    }

   public int getAccessMode() {
       return accessMode;
   }

    /**
     * The user name reported through the interface is the userID passed to the constructor.
     */
    public String getName() {
        return userID;
    }

    public String getType(){
        return type;
    }

    /**
     * Dumps all nine fields, one tab-indented name:value per line, including userID and type.
     */
    public String toString() {
        String s = "SSFCAuthInfo";
        s += "\n\ttype:" + type;
        s += "\n\tuserID:" + userID;
        s += "\n\tsecurityLevel:" + securityLevel;
        s += "\n\tenterRoomFlg:" + enterRoomFlg;
        s += "\n\troomNo:" + roomNo;
        s += "\n\tfloorNo:" + floorNo;
        s += "\n\tbuildingNo:" + buildingNo;
        s += "\n\tregionNo:" + regionNo;
        s += "\n\taccessMode:" + accessMode;
        return s;
    }
}
