/*
 * Checks whether a FeliCa card carries the SSFC layout under service 0xFC0B, and turns up to three
 * configured card regions into a user ID. Every card access goes through readData, which reads
 * blocks 0-3, decrypts them with SSFCSecurity and caches the version, company code and flag-area
 * fields on the FelicaCard through setIdentifier. Later calls, and other preferences handed the
 * same card, then reuse those cached values. The constructor fixes which regions
 * createtCardIdentifier and getCardPropertyInfo read and in what order. Both of those methods cast
 * the inherited card to FelicaCard without checking it first.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.smartcardservice.contactless.CardPropertyAuthInfo;

public class SSFCCustom
    extends FelicaCustom
{
    public static final int SSFC_ServiceCode = 0xFC0B;
    /**
     * isMatched accepts only cards whose first decrypted byte equals this value.
     */
    private static final int SSFC_Version = 0x00;
    /**
     * Keys under which decoded values are cached on the FelicaCard. isMatched reads and fills the
     * two private keys. readData fills the public ones from the flag byte and leaves any key that
     * already has a value unchanged.
     */
    private static final String ssfc_version = "ssfc_version";
    private static final String ssfc_companyCode = "ssfc_companyCode";
    public static final String ssfc_flgSetting = "ssfc_flgSetting";
    public static final String ssfc_enterRoomFlg = "ssfc_enterRoomFlg";
    public static final String ssfc_roomNo = "ssfc_roomNo";
    public static final String ssfc_floorNo = "ssfc_floorNo";
    public static final String ssfc_buildingNo = "ssfc_buildingNo";
    public static final String ssfc_regionNo = "ssfc_regionNo";
    public static final String ssfc_securityLevel = "ssfc_securityLevel";
    public static final String ssfc_accessMode = "ssfc_accessMode";

    /**
     * Inclusive byte offsets into the 64 bytes of blocks 0-3. All three ranges end at 16 or above,
     * so readData serves them from the decryption that starts at block 1.
     */
    private static final int EmployeeNo_StartAddrss = 0x10;
    private static final int EmployeeNo_EndAddrss = 0x1D;
    private static final int CompanyCode_StartAddress = 0x38;
    private static final int CompanyCode_EndAddress = 0x3F;
    private static final int PublicationCount_StartAddress = 0x1E;
    private static final int PublicationCount_EndAddress = 0x1E;

    /**
     * The company code the card must carry, compared by content in isMatched. The array passed to
     * the constructor is stored as is, not copied.
     */
    private final byte[] companyCode;

    /**
     * Setting numbers 1, 2 and 3 put the employee number, company code or publication count block
     * into slot 0, 1 or 2. A slot that no setting names stays null and is skipped by the readers.
     * For example, employee 2, company 1 and publication 0 give slot 0 the block 0x38-0x3F, slot 1
     * the block 0x10-0x1D and slot 2 null. When two settings share a number, the employee block
     * takes the slot first, then the company code.
     */
    public SSFCCustom(int priority, byte[] systemCode, byte[] idmIDCode,
                      int employeeSettingNumber, int companyCodeSettingNumber, int publicationCountSettingNumber)
    {
        super(priority, systemCode, new FelicaUserIDBlock[3]);

        // Each slot takes the block whose setting number names that position in the combination order
        this.readSettings[0] = (employeeSettingNumber == 1 ? new FelicaUserIDBlock(SSFC_ServiceCode,
                EmployeeNo_StartAddrss, EmployeeNo_EndAddrss)
                : companyCodeSettingNumber == 1 ? new FelicaUserIDBlock(SSFC_ServiceCode,
                CompanyCode_StartAddress, CompanyCode_EndAddress)
                : publicationCountSettingNumber == 1 ? new FelicaUserIDBlock(SSFC_ServiceCode,
                PublicationCount_StartAddress, PublicationCount_EndAddress) : null);
        this.readSettings[1] = (employeeSettingNumber == 2 ? new FelicaUserIDBlock(SSFC_ServiceCode,
                EmployeeNo_StartAddrss, EmployeeNo_EndAddrss)
                : companyCodeSettingNumber == 2 ? new FelicaUserIDBlock(SSFC_ServiceCode,
                CompanyCode_StartAddress, CompanyCode_EndAddress)
                : publicationCountSettingNumber == 2 ? new FelicaUserIDBlock(SSFC_ServiceCode,
                PublicationCount_StartAddress, PublicationCount_EndAddress) : null);
        this.readSettings[2] = (employeeSettingNumber == 3 ? new FelicaUserIDBlock(SSFC_ServiceCode,
                EmployeeNo_StartAddrss, EmployeeNo_EndAddrss)
                : companyCodeSettingNumber == 3 ? new FelicaUserIDBlock(SSFC_ServiceCode,
                CompanyCode_StartAddress, CompanyCode_EndAddress)
                : publicationCountSettingNumber == 3 ? new FelicaUserIDBlock(SSFC_ServiceCode,
                PublicationCount_StartAddress, PublicationCount_EndAddress) : null);

        // The idmIDCode argument is used only as the expected company code.
        this.companyCode = idmIDCode;
    }

    /**
     * Accepts the card only when three checks pass: the parent check, decrypted byte 0 equal to
     * SSFC_Version, and the ten bytes at offsets 32-41 equal to companyCode. Both card values are
     * cached after their first read. Each read that is not cached still costs two block reads and
     * at least one decryption.
     */
    public boolean isMatched(ContactlessCard card)
        throws ContactlessCardException, ContactlessReaderException, ContactlessSecurityException, JNIUSBException
    {
        if (!super.isMatched(card)) {
            return false;
        }

        FelicaCard felicaCard = (FelicaCard)card;

        // Fetched before the version check, so that an already cached company code lets the later
        // read be skipped.
        byte[] serverCompanyCode = (byte[])felicaCard.getIdentifier(ssfc_companyCode);
        Integer version = (Integer)felicaCard.getIdentifier(ssfc_version);
        if (version == null) {
            try {
                // Offsets 0-0 fall in the flag area, so readData returns one byte from the first
                // decryption. Masking with 0xFF maps it to 0-255; for example, byte 0x80 becomes
                // 128, not -128.
                byte[] bVersion = readData(felicaCard, 0, 0);
                version = new Integer(bVersion[0] & 0xFF);
                felicaCard.setIdentifier(ssfc_version, version);
            }
            catch (ContactlessCardException e) {
                throw e;
            }
            catch (JNIUSBException e) {
                throw e;
            }
            catch (ContactlessReaderException e) {
                throw e;
            }
            catch (ContactlessSecurityException e) {
                throw e;
            } 
        }
        // A version other than 0 rejects the card before any company code is read or cached.
        if ((version == null) || (version.intValue() != SSFC_Version)) {
            ICCG2Logger.finer("SSFC Version is not 0");

            return false;
        }

        if (serverCompanyCode == null) {
            try {
                // Start 32 is not below 16 and end 41 is below 64, so this is a management-area
                // read. It returns the 10 bytes at offsets 16-25 of the block 1-3 decryption.
                serverCompanyCode = readData(felicaCard, 32, 41);
                felicaCard.setIdentifier(ssfc_companyCode, serverCompanyCode);
            }
            catch (ContactlessCardException e) {
                throw e;
            }
            catch (JNIUSBException e) {
                throw e;
            }
            catch (ContactlessReaderException e) {
                throw e;
            }
            catch (ContactlessSecurityException e) {
                throw e;
            }

        }

        // Arrays.equals compares length and content, so a configured code that is not exactly 10
        // bytes never matches.
        if (!Arrays.equals(this.companyCode, serverCompanyCode)) {
            String message = "Matching fail SSFC:";
            message = message + "\n\tIDm:" + Utility.toHexString(felicaCard.getIDm());
            message = message + "\n\tSetting CompanyCode:" + Utility.toHexString(this.companyCode);
            message = message + "\n\tCard's CompanyCode :" + Utility.toHexString(serverCompanyCode);
            ICCG2Logger.finer(message);

            return false;
        }
        return true;
    }

    /**
     * Joins, in slot order, the ASCII form of each configured block. Null slots add nothing, so
     * with no slot set the result is the empty string. If the parent cannot convert a block,
     * ContactlessCardException is thrown and no ID is returned. Each slot costs a full readData
     * call: two card reads and at least one decryption.
     */
    public String createtCardIdentifier()
        throws JNIUSBException, ContactlessReaderException, ContactlessSecurityException, ContactlessCardException
    {
        FelicaCard felicaCard = (FelicaCard)this.card;
        try
        {
            String userID = "";
            ArrayList blockData = new ArrayList();
            for (int i = 0; i < this.readSettings.length; i++) {
                if (this.readSettings[i] != null) {
                    // For example, the employee slot asks for 16-29, which readData serves as 14
                    // bytes from offset 0 of the block 1-3 decryption. The publication slot asks
                    // for 30-30 and gets one byte from offset 14.
                    byte[] blockByte = readData(felicaCard, this.readSettings[i].readStart, this.readSettings[i].readEnd);
                    blockData.add(createASCIIUserIDString(blockByte));
                }
            }

            for (int i = 0; i < blockData.size(); i++) {
                userID = userID + blockData.get(i);
            }

            return userID;
        }
        catch (ContactlessCardException e)
        {
            throw e;
        }
        catch (JNIUSBException e)
        {
            throw e;
        }
        catch (ContactlessReaderException e)
        {
            throw e;
        }
        catch (ContactlessSecurityException e) {
            throw e;
        } 
    }

    /**
     * Collects the same slot-ordered blocks in two forms. The ASCII form is dropped entirely if
     * any slot fails to convert; the binary form is always kept. The IDm string, the joined ASCII
     * string and the joined binary string fill the first, third and fourth positions of
     * CardPropertyAuthInfo; the second and fifth get empty strings.
     */
    public CardPropertyAuthInfo getCardPropertyInfo()
        throws JNIUSBException, ContactlessReaderException, ContactlessSecurityException, ContactlessCardException
    {
        FelicaCard felicaCard = (FelicaCard)this.card;
        String cardUniqueID = "";
        String binaryUserID = "";
        boolean isEmpty = false;
        try
        {
            byte[] idm = felicaCard.getIDm();
            String idmString = createIDmString(idm);

            ArrayList blockData = new ArrayList();
            ArrayList blockBinaryData = new ArrayList();
            for (int i = 0; i < this.readSettings.length; i++) {
                if (this.readSettings[i] != null) {
                    byte[] blockByte = readData(felicaCard, this.readSettings[i].readStart, this.readSettings[i].readEnd);
                    // An ASCII failure is logged and only sets isEmpty. The binary form of the
                    // same bytes is still added, so one bad slot leaves cardUniqueID empty while
                    // binaryUserID still covers every slot.
                    try {
                        blockData.add(createASCIIUserIDString(blockByte));
                    }
                    catch (ContactlessCardException e)
                    {
                        isEmpty = true;
                        ICCG2Logger.warning(e);
                    }
                    blockBinaryData.add(createBinaryUserIDString(blockByte));
                }
            }
            if (!isEmpty) {
                for (int i = 0; i < blockData.size(); i++) {
                    cardUniqueID = cardUniqueID + (String)blockData.get(i);
                }
            }
            for (int i = 0; i < blockBinaryData.size(); i++) {
                binaryUserID = binaryUserID + (String)blockBinaryData.get(i);
            }

            // Read and decryption failures outside the ASCII conversion are not caught here and
            // propagate to the caller.
            return new CardPropertyAuthInfo(idmString, "", cardUniqueID, binaryUserID, "", getType());
        }
        catch (JNIUSBException e) {
            throw e; } catch (ContactlessReaderException e) {
            throw e; } catch (ContactlessSecurityException e) {
            throw e;
        }
        catch (ContactlessCardException e) {
            throw e; 
        } 
    }

    /**
     * Names each configured slot by comparing its start and end with the three known ranges, and
     * numbers the slots from 1. A slot whose range matches none of them keeps its label with no
     * name after it.
     */
    public String toString() {
        String ret = "SSFC:";
        ret = ret + "\n\tPriority:" + getPriority();
        ret = ret + "\n\tSystemCode:" + Utility.toHexString(this.systemCode);
        ret = ret + "\n\tCompanyIDCode:" + Utility.toHexString(this.companyCode);
        if (this.readSettings != null)
            for (int i = 0; i < this.readSettings.length; i++)
                if (this.readSettings[i] != null) {
                    ret = ret + "\n\tCombinatinOrder" + (i + 1) + ":";
                    if ((this.readSettings[i].readStart == EmployeeNo_StartAddrss) && (this.readSettings[i].readEnd == EmployeeNo_EndAddrss)) {
                        ret = ret + "EmployeeNo";
                    }
                    else if ((this.readSettings[i].readStart == CompanyCode_StartAddress) && (this.readSettings[i].readEnd == CompanyCode_EndAddress)) {
                        ret = ret + "CompanyCode";
                    }
                    else if ((this.readSettings[i].readStart == PublicationCount_StartAddress) && (this.readSettings[i].readEnd == PublicationCount_EndAddress)) {
                        ret = ret + "PublicationCount";
                    }
                }
        return ret;
    }

    // Reads blocks 0-3, decrypts them and caches the flag-area values on the card
    private byte[] readData(FelicaCard felicaCard, int start, int end)
        throws ContactlessCardException, JNIUSBException, ContactlessReaderException, ContactlessSecurityException
    {
        // Every call reads blocks 0-3 again, whatever is already cached. It returns the decrypted
        // bytes start..end inclusive, taken from one of two decryptions, or null when the range
        // lies in neither area.
        ByteArrayOutputStream encBuff = new ByteArrayOutputStream();
        byte[] dataBuff;
        try {
            int[] readService = { SSFC_ServiceCode };

            int[] flagNumbers = { 0 };
            int[] managementBlockNubmers = { 1, 2, 3 };

            // Block 0 and blocks 1-3 are read separately. Each reply must hold at least 16 bytes
            // per requested block (16 and 48 here), or the call fails with "read Error".
            byte[] flagData = felicaCard.readBlockWithoutEncryption(readService, flagNumbers);
            if ((flagData == null) || (flagData.length < 16 * flagNumbers.length)) {
                throw new ContactlessCardException("read Error");
            }
            try
            {
                encBuff.write(flagData);
            } catch (IOException e) {
                throw new ContactlessCardException(e);
            }
            byte[] managementData = felicaCard.readBlockWithoutEncryption(readService, managementBlockNubmers);
            if ((managementData == null) || (managementData.length < 16 * managementBlockNubmers.length)) {
                throw new ContactlessCardException("read Error");
            }
            try
            {
                encBuff.write(managementData);
            } catch (IOException e) {
                throw new ContactlessCardException(e);
            }
            // When each reply has exactly its blocks, dataBuff holds 64 raw bytes: block 0 at 0-15
            // and blocks 1-3 at 16-63.
            dataBuff = encBuff.toByteArray();

            encBuff.reset();
            // Only blocks 0 and 1 go into the first decryption. The flag fields and every
            // flag-area result come from these 32 bytes.
            encBuff.write(dataBuff, 0, 32);

            byte[] decrptData = SSFCSecurity.getDecriptData(felicaCard, encBuff.toByteArray());
            Object flgSetting = felicaCard.getIdentifier(ssfc_flgSetting);
            encBuff = new ByteArrayOutputStream();
            // Decrypted byte 1 is cached as the flag byte only when absent, so later calls keep
            // the first value cached for the card.
            if (flgSetting == null) {
                encBuff.reset();
                encBuff.write(decrptData, 1, 1);
                felicaCard.setIdentifier(ssfc_flgSetting, encBuff.toByteArray());
            }
            flgSetting = felicaCard.getIdentifier(ssfc_flgSetting);
            // Each set bit of the flag byte caches one field when absent: 0x01 byte 2, 0x02 bytes
            // 3-4, 0x04 bytes 5-6, 0x08 bytes 7-8, 0x10 bytes 9-10, 0x20 bytes 11-12. For example,
            // a flag byte of 0x05 caches only the enter-room byte and the floor number.
            if (flgSetting != null) {
                byte[] flagByte = (byte[])flgSetting;
                if ((flagByte[0] & 0x1) != 0) {
                    Object enterRoomFlg = felicaCard.getIdentifier(ssfc_enterRoomFlg);
                    encBuff = new ByteArrayOutputStream();
                    if (enterRoomFlg == null) {
                        encBuff.reset();
                        encBuff.write(decrptData, 2, 1);
                        felicaCard.setIdentifier(ssfc_enterRoomFlg, encBuff.toByteArray());
                    }
                }
                if (((flagByte[0] & 0x2) != 0) && (felicaCard.getIdentifier(ssfc_roomNo) == null)) {
                    encBuff.reset();
                    encBuff.write(decrptData, 3, 2);
                    felicaCard.setIdentifier(ssfc_roomNo, encBuff.toByteArray());
                }
                if (((flagByte[0] & 0x4) != 0) && (felicaCard.getIdentifier(ssfc_floorNo) == null)) {
                    encBuff.reset();
                    encBuff.write(decrptData, 5, 2);
                    felicaCard.setIdentifier(ssfc_floorNo, encBuff.toByteArray());
                }
                if (((flagByte[0] & 0x8) != 0) && (felicaCard.getIdentifier(ssfc_buildingNo) == null)) {
                    encBuff.reset();
                    encBuff.write(decrptData, 7, 2);
                    felicaCard.setIdentifier(ssfc_buildingNo, encBuff.toByteArray());
                }
                if (((flagByte[0] & 0x10) != 0) && (felicaCard.getIdentifier(ssfc_regionNo) == null)) {
                    encBuff.reset();
                    encBuff.write(decrptData, 9, 2);
                    felicaCard.setIdentifier(ssfc_regionNo, encBuff.toByteArray());
                }
                if (((flagByte[0] & 0x20) != 0) && (felicaCard.getIdentifier(ssfc_securityLevel) == null)) {
                    encBuff.reset();
                    encBuff.write(decrptData, 11, 2);
                    felicaCard.setIdentifier(ssfc_securityLevel, encBuff.toByteArray());
                }

                // Byte 31, the last byte of the first decryption, is cached whatever the flag bits
                // say.
                if (felicaCard.getIdentifier(ssfc_accessMode) == null) {
                    encBuff.reset();
                    encBuff.write(decrptData, 31, 1);
                    felicaCard.setIdentifier(ssfc_accessMode, encBuff.toByteArray());
                }

            }

            encBuff = new ByteArrayOutputStream();
            // isFlagArea is tried first and looks only at start. So a range such as 10-20 is
            // served from the first decryption, which requires end to be 31 or less, since that
            // decryption yields 32 bytes.
            if (isFlagArea(start, end))
            {
                encBuff.write(decrptData, start, end - start + 1);
            }
            else if (isMagagementArea(start, end)) {
                encBuff.reset();
                // Blocks 1-3 are decrypted again as their own 48-byte input, starting from the IV,
                // so offsets are taken relative to byte 16. For example, the company code range
                // 56-63 returns the 8 bytes at 40-47.
                encBuff.write(dataBuff, 16, 48);

                decrptData = SSFCSecurity.getDecriptData(felicaCard, encBuff.toByteArray());
                encBuff.reset();
                encBuff.write(decrptData, start - 16, end - start + 1);
            }
            else {
                // A range whose start is 16 or more and whose end is outside 16-63, for example
                // 20-70, ends here with null.
                return null;
            }

            dataBuff = encBuff.toByteArray();
        }
        catch (ContactlessCardException e)
        {
            throw e;
        }
        catch (JNIUSBException e) {
            throw e;
        }
        catch (ContactlessReaderException e) {
            throw e;
        }
        catch (ContactlessSecurityException e) {
            throw e;
        }
        return dataBuff;
    }

    /**
     * Decides by start alone: any start from 0 to 15 counts, whatever end is.
     */
    private boolean isFlagArea(int start, int end)
    {
        if ((start >= 0) && (start < 16)) {
            return true;
        }
        return false;
    }

    /**
     * Decides by end alone: any end from 16 to 63 counts. It is asked only after isFlagArea has
     * rejected start.
     */
    private boolean isMagagementArea(int start, int end) {
        if ((end >= 16) && (end < 64)) {
            return true;
        }
        return false;
    }

    /**
     * Fixes 0xFF as the second argument of the parent's two-argument conversion, for every SSFC
     * block.
     */
    protected String createASCIIUserIDString(byte[] systemUserIDBlockData)
        throws ContactlessCardException
    {
        return super.createASCIIUserIDString(systemUserIDBlockData, (byte)-1);
    }

    /**
     * Passes the same 0xFF value as createASCIIUserIDString, so both forms of a block are built
     * with one setting.
     */
    protected String createBinaryUserIDString(byte[] systemUserIDBlockData)
        throws ContactlessCardException
    {
        return super.createBinaryUserIDString(systemUserIDBlockData, (byte)-1);
    }
}
