package jp.co.beltelio.xcp.smartcardio.contactless;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.co.beltelio.xcp.jniusb.JNIUSBException;
import jp.co.beltelio.xcp.smartcardio.contactless.PR450UDM.PR450FelicaCommand;

/**
 * FelicaCard.<br>
 * <br>
 * Adjuvant Class Information <br>
 * <ul>
 * <li>Felicaカードのコンフィグ情報を保持して居ます。又、コマンドを発行します。
 * </ul>
 * @see ContactlessCard
 */

public class FelicaCard extends ContactlessCard {
    
    private final byte[] idm;
    
    private final byte[] pmm;
    
    private final Set systemIDs;
    
    /**
     * Per-card cache of blocks already read, one CardData entry per area and service combination.
     */
    private List cardDataList = new ArrayList();
    /**
     * コンストラクタです。属性は以下になります。
     *
     *@param idm Felica ID
     *@param pmm Felica PMM
     *@param systemIDs カードのシステムコードリスト
     */
    public FelicaCard(byte[] idm, byte[] pmm, Set systemIDs) {
        this.idm = idm;
        this.pmm = pmm;
        this.systemIDs = systemIDs;
    }
    
    /**
     * Get Felica ID
     * @return Felica IDを返します。
     */
    public byte[] getIDm(){
        return idm;
    }
    
    /**
     * Get Felica PMM
     * @return Felica PMMを返します。
     */
    public byte[] getPMm(){
        return pmm;
    }
    
    /**
     * Get Felica System Code
     * @return Felicaシステムコードを返します。
     */
    public Set getSystemIDs(){
        return systemIDs;
    }
    /**
     * Read Block Without Data Encryption<br>.
     * @param serviceCode サービスコード(Area|Service)
     * @param startAddr 読み込み対象の先頭アドレスです。
     * @param endAddr 読み込み対象の最終アドレスです。
     * @return byte[] カードより読み込んだバイトストリームです。
     * @throws JNIUSBException USB制御におきた、エラーです。
     * @throws ContactlessCardException Contactless制御においてのエラーです。
     * @throws ContactlessReaderException Contactless切断によるエラーです。
     * @throws ContactlessSecurityException Contactlessセキュリティによるエラーです。
     */
    public byte[] readBlockWithoutEncryption(int serviceCode, int startAddr, int endAddr) throws JNIUSBException, ContactlessCardException, ContactlessReaderException, ContactlessSecurityException {
        // Addresses are byte offsets in the range 0..1048575 with 16-byte blocks; an empty or
        // inverted range is rejected.
        if(!((startAddr >= 0) && (endAddr <= 1048575) && (startAddr <= endAddr))) throw new ContactlessCardException("Invalid Address setting");
        int[] serviceCodeList = new int[1];
        serviceCodeList[0] = serviceCode;
        // For example startAddr 20 and endAddr 40 cover blocks 1 and 2, and the result is 21 bytes
        // starting at offset 4.
        int sectorNum           = startAddr / 16;
        int[] blockNumberList   = new int[(endAddr / 16 - sectorNum + 1)];
        for(int i = 0; i < blockNumberList.length; i++) blockNumberList[i] = sectorNum + i;
        byte[] rtn = readBlockWithoutEncryption(serviceCodeList,blockNumberList);
        ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
        // The read must hold at least the requested span, or the write below would run past the
        // buffer.
        if((rtn == null) || (rtn.length < (startAddr % 16)) || (rtn.length < (endAddr - startAddr + 1))) throw new ContactlessCardException("Read Error");
        resultStream.write(rtn,(startAddr % 16), (endAddr - startAddr + 1));
        return resultStream.toByteArray();
    }
    /**
     * Read Block Without Data Encryption<br>.
     * @param serviceCodeList サービスコード(Area|Service)のリストです。
     * @param blockNumberList ブロック番号のリストです。
     * @return byte[] カードより読み込んだバイトストリームです。
     * @throws JNIUSBException USB制御におきた、エラーです。
     * @throws ContactlessCardException Contactless制御においてのエラーです。
     * @throws ContactlessReaderException Contactless切断によるエラーです。
     * @throws ContactlessSecurityException Contactlessセキュリティによるエラーです。
     */    
    public byte[] readBlockWithoutEncryption(int[] serviceCodeList, int[] blockNumberList) throws JNIUSBException, ContactlessCardException, ContactlessReaderException, ContactlessSecurityException {
        // Fails when no command channel is attached to this card.
        if(command == null)                throw new ContactlessCardException("Cannot Access Card");
        FelicaCardCommand felicaCommand = (FelicaCardCommand)command;
        byte[] rtn = getCardData(serviceCodeList,blockNumberList);
        // On a cache miss the card is read and the result is stored under the given service and
        // block numbers.
        if(rtn == null){
        //バッファにデータが無い場合は、カードより読み込み
        	rtn = felicaCommand.readWithoutEncryption(idm, serviceCodeList, blockNumberList);
            setCardData(serviceCodeList,blockNumberList,rtn);
        }else{
        //バッファにデータが有る場合は、バッファより読み込み
            try{
                // On a cache hit the card is only polled; if it no longer answers, null is
                // returned rather than stale data.
                felicaCommand.RequestResponse(idm);
            }catch(ContactlessCardException e){
                return null;
            }
        }
        return rtn;
    }
    
     /**
     * Read Block With Data Encryption<br>.
     * @param cardkey 認証に使用するカード鍵です。
     * @param ref 認証に使用する参照データです。
     * @param area エリアコードのリストです。
     * @param service サービスコード
     * @param startAddr 読み込み対象の先頭アドレスです。
     * @param endAddr 読み込み対象の最終アドレスです。
     * @return byte[] カードより読み込んだバイトストリームです。
     * @throws JNIUSBException USB制御におきた、エラーです。
     * @throws ContactlessCardException Contactless制御においてのエラーです。
     * @throws ContactlessReaderException Contactless切断によるエラーです。
     * @throws ContactlessSecurityException Contactlessセキュリティによるエラーです。
     */
    public byte[] readBlock(byte[] cardkey,byte[]ref,int[] area, int service, int startAddr, int endAddr) throws JNIUSBException, ContactlessCardException, ContactlessReaderException, ContactlessSecurityException {
        if(!((startAddr >= 0) && (endAddr <= 1048575) && (startAddr <= endAddr))) throw new ContactlessCardException("Invalid Address setting");
        int[] serviceList = new int[1];
        serviceList[0] = service;
        int sectorNum           = startAddr / 16;
        int[] blockNumberList   = new int[(endAddr / 16 - sectorNum + 1)];
        for(int i = 0; i < blockNumberList.length; i++) blockNumberList[i] = sectorNum + i;
        
        // Takes the same address-to-block conversion as the unencrypted variant, but goes through
        // mutual authentication.
        byte[] rtn = readBlock(cardkey,ref,area,serviceList,blockNumberList);
        
        if((rtn == null) || (rtn.length < (startAddr % 16)) || (rtn.length < (endAddr - startAddr + 1))) throw new ContactlessCardException("Read Error");
        ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
        resultStream.write(rtn,(startAddr % 16), (endAddr - startAddr + 1));
        
        return resultStream.toByteArray();
    }
    
     /**
     * Read Block With Data Encryption<br>.
     * @param cardkey 認証に使用するカード鍵です。
     * @param ref 認証に使用する参照データです。
     * @param area エリアコードのリストです。
     * @param serviceCodeList サービスコード(Area|Service)のリストです。
     * @param blockNumberList ブロック番号のリストです。
     * @return byte[] カードより読み込んだバイトストリームです。
     * @throws JNIUSBException USB制御におきた、エラーです。
     * @throws ContactlessCardException Contactless制御においてのエラーです。
     * @throws ContactlessReaderException Contactless切断によるエラーです。
     * @throws ContactlessSecurityException Contactlessセキュリティによるエラーです。
     */
    public byte[] readBlock(byte[] cardkey,byte[]ref,int[] area, int[] serviceCodeList, int[] blockNumberList) throws JNIUSBException, ContactlessCardException, ContactlessReaderException, ContactlessSecurityException {
        if(command == null)                throw new ContactlessCardException("Cannot Access Card");
        FelicaCardCommand felicaCommand = (FelicaCardCommand)command;
        
        // The cache key includes the area list, so authenticated and unauthenticated reads are
        // kept apart.
        byte[] rtn = getCardData(area,serviceCodeList,blockNumberList);
        if(rtn == null){
            // Authentication must come before read on a miss, since the read depends on the
            // session it sets up.
            felicaCommand.Authentication(cardkey,ref,idm,area,serviceCodeList);
            rtn = felicaCommand.read(idm, blockNumberList);
            setCardData(area,serviceCodeList,blockNumberList,rtn);
        }else{
            try{
                felicaCommand.RequestResponse(idm);
            }catch(ContactlessCardException e){
                return null;
            }
        }
        return rtn;
    }
     /**
     * Read Block With Data Encryption<br>.
     * @param keyNo 認証に使用する鍵番号です。
     * @param keyver 認証に使用する鍵バージョンです。
     * @param area エリアコードのリストです。
     * @param service サービスコード
     * @param startAddr 読み込み対象の先頭アドレスです。
     * @param endAddr 読み込み対象の最終アドレスです。
     * @return byte[] カードより読み込んだバイトストリームです。
     * @throws JNIUSBException USB制御におきた、エラーです。
     * @throws ContactlessCardException Contactless制御においてのエラーです。
     * @throws ContactlessReaderException Contactless切断によるエラーです。
     * @throws ContactlessSecurityException Contactlessセキュリティによるエラーです。
     */
    public byte[] readBlock(int keyNo, int keyver, int[] area, int service, int startAddr, int endAddr) throws JNIUSBException, ContactlessCardException, ContactlessReaderException, ContactlessSecurityException {
        if(!((startAddr >= 0) && (endAddr <= 1048575) && (startAddr <= endAddr))) throw new ContactlessCardException("Invalid Address setting");
        int[] serviceList = new int[1];
        serviceList[0] = service;
        int sectorNum           = startAddr / 16;
        int[] blockNumberList   = new int[(endAddr / 16 - sectorNum + 1)];
        for(int i = 0; i < blockNumberList.length; i++) blockNumberList[i] = sectorNum + i;
        // Like the other range reads, the result here is checked before slicing, so a null
        // or short read fails with a card exception.
        byte[] rtn = readBlock(keyNo,keyver,area,serviceList,blockNumberList);
        if((rtn == null) || (rtn.length < (startAddr % 16)) || (rtn.length < (endAddr - startAddr + 1))) throw new ContactlessCardException("Read Error");
        ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
        resultStream.write(rtn,(startAddr % 16), (endAddr - startAddr + 1));
        return resultStream.toByteArray();
    }
    /**
     * Read Block With Data Encryption<br>.
     * @param keyNo 認証に使用する鍵番号です。
     * @param keyver 認証に使用する鍵バージョンです。
     * @param area エリアコードのリストです。
     * @param serviceCodeList サービスコード(Area|Service)のリストです。
     * @param blockNumberList ブロック番号のリストです。
     * @return byte[] カードより読み込んだバイトストリームです。
     * @throws JNIUSBException USB制御におきた、エラーです。
     * @throws ContactlessCardException Contactless制御においてのエラーです。
     * @throws ContactlessReaderException Contactless切断によるエラーです。
     * @throws ContactlessSecurityException Contactlessセキュリティによるエラーです。
     */
    public byte[] readBlock(int keyNo, int keyver, int[] area, int[] serviceCodeList, int[] blockNumberList) throws JNIUSBException, ContactlessCardException, ContactlessReaderException, ContactlessSecurityException {
        if(command == null)                throw new ContactlessCardException("Cannot Access Card");
        // This overload needs a PR450FelicaCommand; any other command type fails with
        // ClassCastException.
        PR450FelicaCommand felicaCommand = (PR450FelicaCommand)command;
        byte[] rtn = getCardData(area,serviceCodeList,blockNumberList);
        if(rtn == null){
            felicaCommand.Authentication(keyNo,keyver,idm,area,serviceCodeList);
                rtn = felicaCommand.read(idm, blockNumberList);
                setCardData(area,serviceCodeList,blockNumberList,rtn);
        }else{
            try{
                felicaCommand.RequestResponse(idm);
            }catch(ContactlessCardException e){
                return null;
            }
        }
        return rtn;
    }
    /**
     * Get Key Version<br>.
     * @param service キーバージョンを取得するサービスのリストです。
     * @return int[] キーバージョンのリストです。
     * @throws JNIUSBException USB制御におきた、エラーです。
     * @throws ContactlessCardException Contactless制御においてのエラーです。
     * @throws ContactlessReaderException Contactless切断によるエラーです。
     * @throws ContactlessSecurityException Contactlessセキュリティによるエラーです。
     */
    public int[] getKeyVersion(int[] service) throws ContactlessCardException, JNIUSBException, ContactlessReaderException, ContactlessSecurityException{
        if(command == null)                throw new ContactlessCardException("Cannot Access Card");
        return ((FelicaCardCommand)command).RequestService(idm, service);
    }
    /**
     * Get Unique ID<br>.
     * @return カードのユニークIDです
     */
    public String getUniqueID(){
        // Lower-case hex, two digits per byte; empty when idm is null.
        String buffer = "";
        if(idm != null)
            for(int i =0; i < idm.length; i++){
                buffer += Integer.toHexString((idm[i] & 0xf0) >> 4);
                buffer += Integer.toHexString(idm[i] & 0xf);
            }
        return buffer;
    }
    /**
     * toString()<br>.
     * 
     * @return カードの情報を表示します。
     */
    public String toString(){
        String buf = "Felica Card";
        buf += "\n\tIDm:" + Utility.toHexString(idm);
        buf += "\n\tPMm:" + Utility.toHexString(pmm);
        buf += "\n\tSystemCode:";
        
        // Each system code is expected to be a byte array.
        for (Iterator iter = systemIDs.iterator(); iter.hasNext();)       
        {                                                                 
            byte[] item = (byte[]) iter.next();
            buf += Utility.toHexString(item);
        }
        return buf;
    }
    /**
     * Get Protocol<br>.
     *カードのプロトコル情報です
     *@return カードのプロトコル情報 Felicaが入ります
     */
    public String getProtocol() {
        return PROTOCOL_FELICA;
    }
   //////////////////////////////////////////////////////
   //      Card Data Buffer Management                 //
   //////////////////////////////////////////////////////
    /**
     * Card Data buffer<br>.
     * Felicaカードから読み込んだデータのバッファです。<br>
     *@param area サービスコードのリストです。
     *@param serviceID ブロック番号のリストです。
     *@return byte[] カードのデータが配列になります。
     */
    private byte[] getCardData(int[] area, int[] serviceID){
        return getCardData(null,area,serviceID);
    }
    /**
     * Card Data buffer<br>.
     * Felicaカードから読み込んだデータのバッファです。<br>
     * <br>
     *@param area エリアコードの配列です。<br>
     *@param serviceID サービスコードの配列です。<br>
     *@param block カードより読み込んだ領域の配列です。<br>
     *@return byte[] カードのデータが配列になります。
     */
    private byte[] getCardData(int[] area, int[] serviceID, int[] block){
        // Returns data only when every requested block is cached; one missing block sends the
        // caller back to the card.
        for(int i = 0; i < cardDataList.size(); i++){
            Object o = cardDataList.get(i);
            if(o != null){
                CardData obj = (CardData)o;
                if(obj.isMatch(area,serviceID)){
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    for(int j = 0; j < block.length; j++){
                        byte[] data = obj.getData(block[j]);
                        if(data == null) return null;
                        try{
                            byteStream.write(data);
                        }catch(IOException e){
                            return null;
                        }
                    }
                    return byteStream.toByteArray();
                }
            }
        }
        return null;
    }
    /**
     * Card Data buffer<br>.
     * Felicaカードから読み込んだデータのバッファです。<br>
     * 
     *@param area サービスコードのリストです。<br>
     *@param serviceID ブロック番号のリストです。<br>
     *@param bData カードより読み込んだバイトデータです。<br>
     */
    private void setCardData(int[] area, int[] serviceID, byte[] bData){
        setCardData(null,area,serviceID,bData);
    }
    /**
     * Card Data buffer<br>.
     * Felicaカードから読み込んだデータのバッファです。<br>
     * ブロック番号でデータ要素を分けて保管します<br>
     *@param area エリアコードの配列です。<br>
     *@param serviceID サービスコードの配列です。<br>
     *@param block カードより読み込んだ領域の配列です。<br>
     *@param bData カードより読み込んだバイトデータです。<br>
     */
    private void setCardData(int[] area, int[] serviceID, int[] block, byte[] bData){
        for(int i = 0; i < cardDataList.size(); i++){
            Object o = cardDataList.get(i);
            if(o != null){
                CardData obj = (CardData)o;
                if(obj.isMatch(area,serviceID)){
                    // Splits the read evenly across the blocks, so bData length should be a
                    // multiple of the block count; any remainder is dropped.
                    for(int j = 0; j < block.length; j++){
                        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                        byteStream.write(bData,((j * bData.length)/block.length),(bData.length/block.length));
                        obj.setData(block[j],byteStream.toByteArray());
                    }
                    return;
                }
            }
        }
        // A new service combination gets its own entry on the first read.
        CardData obj = new CardData(area,serviceID);
         for(int j = 0; j < block.length; j++){
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byteStream.write(bData,((j * bData.length)/block.length),(bData.length/block.length));
            obj.setData(block[j],byteStream.toByteArray());
        }
        cardDataList.add(obj);
        return;
    }
    /**
     * 内部クラスです。属性は以下になります。
     *@param area エリアコードの配列です。<br>
     *@param service サービスコードの配列です。<br>
     */    
    public class CardData{
        private final int[] services;
        private final int[] areas;
        private ArrayList dataList = new ArrayList();
        public CardData(int[] area,int[] service){
            this.areas = area;
            this.services = service;
        }
        
        public boolean isMatch(int[] service){
            // This overload matches only entries stored without an area list.
            if((services.length != service.length ) || (areas != null)) return false;
            
            for(int i = 0; i < service.length; i++){
                boolean match = false;
                for(int j = 0; j < services.length; j++){
                    if(service[i] == services[j]){
                        match = true;
                        break;
                    }
                }
                if(match == false) return false;
            }
            return true;
        }
        public boolean isMatch(int[] area,int[] service){
            if(area == null) return isMatch(service);            
            // Matching ignores order: each requested code only needs to appear somewhere in the
            // stored list.
            if((areas == null) || (services.length != service.length ) || (areas.length != area.length)) return false;
            
            for(int i = 0; i < service.length; i++){
                boolean match = false;
                for(int j = 0; j < services.length; j++){
                    if(service[i] == services[j]){
                        match = true;
                        break;
                    }
                }
                if(match == false) return false;
            }
            for(int i = 0; i < area.length; i++){
                boolean match = false;
                for(int j = 0; j < areas.length; j++){
                    if(area[i] == areas[j]){
                        match = true;
                        break;
                    }
                }
                if(match == false) return false;
            }
            return true;
        }
        /**
         * Blocks are indexed directly by number; gaps are filled with nulls so the list index
         * equals the block number.
         */
        public void setData(int block,byte[] bData){
            if(block == dataList.size()){
                dataList.add(bData);
            }else if(block < dataList.size()){
                dataList.set(block,bData);
            }else{
                //領域外のデータが有る場合はnullオブジェクトを追加
                for(int i = dataList.size(); i < block; i++) dataList.add(null);
                dataList.add(bData);
            }
        }
        /**
         * Returns null for blocks never stored, including nulls used to fill gaps.
         */
        public byte[] getData(int block){
            if(block < dataList.size()){
                Object obj = dataList.get(block);
                if(obj == null) return null;
                return (byte[])obj;
            }
            return null;        
        }
    }
}
