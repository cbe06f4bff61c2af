/*
 * Keeps a static table of reader models, each pairing a USB vendor ID and product ID with the
 * terminal class name to use. The static block registers a single entry. getReaderClassName scans
 * the table in order and returns the class name of the first entry whose two IDs both match, or
 * null when none does.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.util.ArrayList;

public class ReaderDeviceInfo {
    
    
    private final int vendorID;
    private final int productID;
    private final String terminalClassName;
    
    
    private static final ArrayList terminalInfoList = new ArrayList();
    
    static{
        
        
        terminalInfoList.add(new ReaderDeviceInfo(1901, 7,
                jp.co.beltelio.xcp.smartcardio.contactless.PR450UDM.PR450UDMTerminal.class.getName()));
        
    }
    
    
    
    private ReaderDeviceInfo(){
        vendorID = 0;
        productID = 0;
        terminalClassName = "";
    }
    
    private ReaderDeviceInfo(int vendorID, int productID, String terminalClassName){
        
        this.vendorID = vendorID;
        this.productID = productID;
        this.terminalClassName = terminalClassName;
    }
    
    
    public int getVendorID(){
        return this.vendorID;
    }
    
    
    public int getProductID(){
        return this.productID;
    }
    
    
    public String getTerminalClassName(){
        return this.terminalClassName;
    }
    
    
    /**
     * Returns a new array of the table entries, so changing the array leaves the table as it is.
     */
    public static ReaderDeviceInfo[] getReaderInfos(){
        return (ReaderDeviceInfo[])terminalInfoList.toArray(new ReaderDeviceInfo[terminalInfoList.size()]);
    }

    
    public static String getReaderClassName(int vendorID, int productID){
        
        for(int i = 0 ; i < terminalInfoList.size() ; i++){
            ReaderDeviceInfo deviceInfo = (ReaderDeviceInfo)terminalInfoList.get(i);
            
            if(deviceInfo != null){
                if(vendorID == deviceInfo.getVendorID() && productID == deviceInfo.getProductID()){
                    return deviceInfo.getTerminalClassName();
                }
            }
        }
        return null;
    }
    
}
