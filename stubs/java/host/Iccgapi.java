package host;

import jp.co.beltelio.xcp.iccgrsc.FelicaCustomRsc;
import jp.co.beltelio.xcp.iccgrsc.FxicFelicaRsc;
import jp.co.beltelio.xcp.iccgrsc.FxicTypeARsc;
import jp.co.beltelio.xcp.iccgrsc.ICCGViewMode;
import jp.co.beltelio.xcp.iccgrsc.MifareCustomRsc;
import jp.co.beltelio.xcp.iccgrsc.PriorityRsc;

/**
 * Stand-in behind the native library "iccgapi" (stubs/native/iccgapi.c): the device's ICCG
 * card-reading settings, read from host.Settings, and what the host is sent (printed).
 * <pre>
 *   iccg.priority.N               card profile N's priority (0 off): 0 FXIC FeliCa, 1 FXIC Type A,
 *                                 2-5 FeliCa custom 1-4, 6 MIFARE custom, 7 ELWISE
 *   iccg.elwiseType               0 eLWISE, 1 ELWISE
 *   iccg.fxicFelica.useIdentifierNo, iccg.fxicFelica.identifierNo (hex), the same for fxicTypeA
 *   iccg.felicaCustom.I.mode      (I 0-3) 0 off, 1 SSFC, 2 custom; .systemCode, .ssfcCLCode (hex),
 *                                 .employeeNumberOrder, .companyCodeOrder, .issueNumberOrder
 *   iccg.felicaCustom.I.block.J.  (J 0-2) blockMode (0 off, 1 IDm, 2 block), serviceCode,
 *                                 readStart, readEnd, authentication, areaNo (a list a,b,...),
 *                                 userServiceKey, groupServiceKey (hex)
 *   iccg.mifareCustom.mode, iccg.mifareCustom.block.J. blockMode (0 off, 1 UID, 2 block),
 *                                 sectorNo, blockNo, readStart, readEnd, keyType (0 A, 1 B),
 *                                 authenticationKey (hex)
 *   iccg.viewMode                 the ICCG view mode
 *   iccg.size.NAME                array sizes: fxicFelicaIdNo, fxicTypeAIdNo, ssfcCLCode,
 *                                 userServiceKey, groupServiceKey, authenticationKey
 * </pre>
 * Numbers may be decimal or 0x hex; booleans are true / 1. Unset values read as 0, false or no
 * bytes. A changed key ("set KEY VALUE" on the console) calls updatedRsc() of the matching class.
 */
public final class Iccgapi {

	static {
		Settings.addListener(Iccgapi::changed);
	}

	private Iccgapi() {
	}

	private static void changed(String key) {
		if (key.startsWith("iccg.priority.") || key.equals("iccg.elwiseType")) {
			PriorityRsc.updatedRsc();
		} else if (key.startsWith("iccg.fxicFelica.")) {
			FxicFelicaRsc.updatedRsc();
		} else if (key.startsWith("iccg.fxicTypeA.")) {
			FxicTypeARsc.updatedRsc();
		} else if (key.startsWith("iccg.felicaCustom.")) {
			FelicaCustomRsc.updatedRsc();
		} else if (key.startsWith("iccg.mifareCustom.")) {
			MifareCustomRsc.updatedRsc();
		} else if (key.equals("iccg.viewMode")) {
			ICCGViewMode.updatedRsc();
		}
	}

	private static int number(String key) {
		String value = Settings.get(key);
		return value == null ? 0 : Integer.decode(value.trim()).intValue();
	}

	private static boolean flag(String key) {
		String value = Settings.get(key);
		return value != null && (value.trim().equals("1") || value.trim().equalsIgnoreCase("true"));
	}

	/**
	 * Fills the array from the start with the value's hex bytes, as many as fit.
	 */
	private static void bytes(String key, byte[] into) {
		String value = Settings.get(key);
		String hex = value == null ? "" : value.trim();
		for (int i = 0; i < into.length && 2 * i + 1 < hex.length(); i++) {
			into[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
	}

	private static String[] list(String key) {
		String value = Settings.get(key);
		return value == null || value.trim().length() == 0 ? new String[0] : value.trim().split("\\s*,\\s*");
	}

	public static void ReadRscPriority(PriorityRsc data) {
		for (int i = 0; i < data.priority.length; i++) {
			data.priority[i] = number("iccg.priority." + i);
		}
		data.elwiseType = number("iccg.elwiseType");
	}

	public static void ReadRscFxicFelica(FxicFelicaRsc data) {
		data.useIdentifierNo = flag("iccg.fxicFelica.useIdentifierNo");
		bytes("iccg.fxicFelica.identifierNo", data.identifierNo);
	}

	public static void ReadRscFxicTypeA(FxicTypeARsc data) {
		data.useIdentifierNo = flag("iccg.fxicTypeA.useIdentifierNo");
		bytes("iccg.fxicTypeA.identifierNo", data.identifierNo);
	}

	public static void ReadRscFeliCaCustom(FelicaCustomRsc data, int index) {
		String p = "iccg.felicaCustom." + index + ".";
		data.mode = number(p + "mode");
		data.systemCode = number(p + "systemCode");
		bytes(p + "ssfcCLCode", data.ssfcCLCode);
		data.employeeNumberOrder = number(p + "employeeNumberOrder");
		data.companyCodeOrder = number(p + "companyCodeOrder");
		data.issueNumberOrder = number(p + "issueNumberOrder");
	}

	public static void ReadRscFeliCaCustomUserIDBlock(FelicaCustomRsc.FelicaUserIDBlock data, int index, int block) {
		String p = "iccg.felicaCustom." + index + ".block." + block + ".";
		data.blockMode = number(p + "blockMode");
		data.serviceCode = number(p + "serviceCode");
		data.readStart = number(p + "readStart");
		data.readEnd = number(p + "readEnd");
		data.authentication = flag(p + "authentication");
		String[] areas = list(p + "areaNo");
		for (int i = 0; i < data.areaNo.length && i < areas.length; i++) {
			data.areaNo[i] = Integer.decode(areas[i]).intValue();
		}
		bytes(p + "userServiceKey", data.userServiceKey);
		bytes(p + "groupServiceKey", data.groupServiceKey);
	}

	public static void ReadRscMifareCustom(MifareCustomRsc data) {
		data.mode = flag("iccg.mifareCustom.mode");
	}

	public static void ReadRscMifareCustomUserIDBlock(MifareCustomRsc.MifareUserIDBlock data, int block) {
		String p = "iccg.mifareCustom.block." + block + ".";
		data.blockMode = number(p + "blockMode");
		data.sectorNo = number(p + "sectorNo");
		data.blockNo = number(p + "blockNo");
		data.readStart = number(p + "readStart");
		data.readEnd = number(p + "readEnd");
		data.keyType = number(p + "keyType");
		bytes(p + "authenticationKey", data.authenticationKey);
	}

	public static void ReadRscIccgViewMode(ICCGViewMode data) {
		data.isIccgViewMode = flag("iccg.viewMode");
	}

	public static int getFxicFelicaIdNoSize() {
		return number("iccg.size.fxicFelicaIdNo");
	}

	public static int getFxicTypeAIdNoSize() {
		return number("iccg.size.fxicTypeAIdNo");
	}

	public static int getSsfcCLCodeSize() {
		return number("iccg.size.ssfcCLCode");
	}

	/**
	 * As many area numbers as the block's areaNo list holds.
	 */
	public static int getAreaNoSize(int rscIndex, int blockIndex) {
		return list("iccg.felicaCustom." + rscIndex + ".block." + blockIndex + ".areaNo").length;
	}

	public static int getUserServiceKeySize() {
		return number("iccg.size.userServiceKey");
	}

	public static int getGroupServiceKeySize() {
		return number("iccg.size.groupServiceKey");
	}

	public static int getAuthenticationKeySize() {
		return number("iccg.size.authenticationKey");
	}

	public static int setIccgReaderInfo(String handler) {
		Console.host("ICCG reader info: firmware " + handler);
		return 0;
	}

	public static int setIccgViewModeInfo(String idm, String identificationNo, String userID, String byteID,
			String userSegment, String type) {
		Console.host("ICCG view mode info: IDm=" + idm + " identificationNo=" + identificationNo + " userID=" + userID
				+ " byteID=" + byteID + " userSegment=" + userSegment + " type=" + type);
		return 0;
	}
}
