/*
 * Holds the Mifare custom resource: an enabled flag plus a fixed array of three user ID blocks,
 * each with sector, block, read range, key type and a key buffer sized by native
 * getAuthenticationKeySize. getInstance builds the empty structure and passes it to
 * ICCGRsc.ReadRsc, which makes one native call for the record and then one per block, by position.
 * updatedRsc reads a fresh object and hands it to every listener in the static list, which all
 * instances share.
 */
package jp.co.beltelio.xcp.iccgrsc;

import java.util.ArrayList;
import java.util.List;

public class MifareCustomRsc {
    /**
     * The size call of the block constructor is a native of iccgapi, which may not be loaded yet.
     */
    static {
        System.loadLibrary("iccgapi");
    }

    static final int MODE_DISABLE = 0x00;
    static final int MODE_UID = 0x01;
    static final int MODE_CUSTOM = 0x02;
    
    public static final int USER_ID_BLOCK_SIZE = 3;    

    static final int TYPE_A = 0;
    static final int TYPE_B = 1;

    public boolean mode;   
    public MifareUserIDBlock[] userIDBlock;        
    
    private static List listeners = new ArrayList(); 
        
    private MifareCustomRsc() {
        mode = false;
        // Every block is allocated before ReadRsc runs, because ReadRsc walks this array and
        // passes each element to a native call.
        userIDBlock = new MifareUserIDBlock[USER_ID_BLOCK_SIZE];
        
        for (int i = 0; i < userIDBlock.length; i++) {
            userIDBlock[i] = new MifareUserIDBlock();
        }
    }
    
    public static MifareCustomRsc getInstance() {
       	MifareCustomRsc data = new MifareCustomRsc();
    	ICCGRsc.ReadRsc(data);
    	return data;
    }

	public void addEventListener(MifareCustomRscListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void removeEventListener(MifareCustomRscListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private static void fireEvent(MifareCustomRsc data) {
		MifareCustomRscListener snapshot[];
		synchronized (listeners) {
			snapshot = (MifareCustomRscListener[]) listeners
					.toArray(new MifareCustomRscListener[0]);
		}
		for (int i = 0; i < snapshot.length; i++) {
			snapshot[i].fireEvent(data);
		}
	}

		
    public class MifareUserIDBlock {
        public int blockMode;       
        public int sectorNo;
        public int blockNo;
        public int readStart;
        public int readEnd;
        public int keyType;
        public byte[] authenticationKey;
        
        private MifareUserIDBlock() {
            blockMode = 0;
            sectorNo = 0;
            blockNo = 0;
            readStart = 0;
            readEnd = 0;
            keyType = 0; 
            authenticationKey = new byte[getAuthenticationKeySize()];
        }
    }

	public static void updatedRsc() {
		MifareCustomRsc mifareCustom = MifareCustomRsc.getInstance();
		fireEvent(mifareCustom);
		System.out.println("Read Mifare Custom Rsc");
	}    
	
	public static native int getAuthenticationKeySize();
}
