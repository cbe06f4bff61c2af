/*
 * Exposes one overloaded ReadRsc per resource type, each forwarding the object to a private native
 * routine in iccgapi, which the static block loads when the class initializes. The FeliCa and
 * Mifare custom overloads follow the main call with one native call per user ID block.
 */
package jp.co.beltelio.xcp.iccgrsc;

public class ICCGRsc
{
	static 
    {
        System.loadLibrary("iccgapi");
	}

    public static void ReadRsc(PriorityRsc data) {
    	ReadRscPriority(data);
    }
    
    public static void ReadRsc(FxicFelicaRsc data) {
    	ReadRscFxicFelica(data);
    }

    public static void ReadRsc(FxicTypeARsc data) {
    	ReadRscFxicTypeA(data);
    }
    
    public static void ReadRsc(FelicaCustomRsc data, int index) {
    	ReadRscFeliCaCustom(data, index);
        // The block count is the array length the Java object already holds; index names the
        // FeliCa custom record and i the block within it.
        for (int i = 0; i < data.userIDBlock.length; i++) {
        	ReadRscFeliCaCustomUserIDBlock(data.userIDBlock[i], index, i);
        }
    }

    public static void ReadRsc(MifareCustomRsc data) {
    	ReadRscMifareCustom(data);
		for (int i = 0; i < data.userIDBlock.length; i++) {
			ReadRscMifareCustomUserIDBlock(data.userIDBlock[i], i);
		}      
    }
    
    public static void ReadRsc(ICCGViewMode data) {
    	ReadRscIccgViewMode(data);
    }

    private static native void ReadRscPriority(PriorityRsc data);
    private static native void ReadRscFxicFelica(FxicFelicaRsc data);
    private static native void ReadRscFxicTypeA(FxicTypeARsc data);
    private static native void ReadRscFeliCaCustom(FelicaCustomRsc data, int index);
    private static native void ReadRscFeliCaCustomUserIDBlock(FelicaCustomRsc.FelicaUserIDBlock data, int index, int block);
    private static native void ReadRscMifareCustom(MifareCustomRsc data);
    private static native void ReadRscMifareCustomUserIDBlock(MifareCustomRsc.MifareUserIDBlock data, int index);
    private static native void ReadRscIccgViewMode(ICCGViewMode data);
}
