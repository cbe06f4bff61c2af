/*
 * Builds the sorted array of card preferences that sets which card types are tried, in what order
 * and with what read settings, from the resource objects in this package. getPreference reads the
 * slot priorities once, then loads each enabled card type's resource as its slot is processed,
 * turns it into a CardPreference, appends a fixed FxicFelicaCE entry and sorts by ascending
 * priority. Each loaded resource gets one of the static listeners; on a change the listener swaps
 * the cached object and tells every registered PreferenceLisnter to refresh. getOption returns
 * CardCommandRsc timing values as strings.
 */
package jp.co.beltelio.xcp.iccgrsc;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.beltelio.xcp.smartcardio.contactless.CardPreference;
import jp.co.beltelio.xcp.smartcardio.contactless.ELWISECustom;
import jp.co.beltelio.xcp.smartcardio.contactless.FelicaCustom;
import jp.co.beltelio.xcp.smartcardio.contactless.FelicaUserIDBlock;
import jp.co.beltelio.xcp.smartcardio.contactless.FxicFelica;
import jp.co.beltelio.xcp.smartcardio.contactless.FxicFelicaCE;
import jp.co.beltelio.xcp.smartcardio.contactless.FxicTypeA;
import jp.co.beltelio.xcp.smartcardio.contactless.ICCG2Logger;
import jp.co.beltelio.xcp.smartcardio.contactless.MifareCustom;
import jp.co.beltelio.xcp.smartcardio.contactless.MifareUserIDBlock;
import jp.co.beltelio.xcp.smartcardio.contactless.PreferenceLisnter;
import jp.co.beltelio.xcp.smartcardio.contactless.SSFCCustom;
import jp.co.beltelio.xcp.smartcardio.contactless.SeLWISECustom;

public class PreferenceFactory
{
	public static final String OptionFilePath = "ICCG_OptionFilePath";
	private static final String DefaultOptionFileName = "ICCG_OptionSetting.dat";
	private static final String Property = "ICCG_Property";
	private static final String UseDummy = "ICCG_UseDummy";
	private static boolean isGetOption = false;

	/**
	 * Receivers of change notifications; the update methods walk it in insertion order and skip
	 * null entries.
	 */
	private static ArrayList preferenceListeners = new ArrayList();

	public static void addListener(PreferenceLisnter lisnter)
	{
		preferenceListeners.add(lisnter);
	}

	public static void clearListner()
	{
		preferenceListeners.clear();
	}

	/**
	 * Shared listener objects registered on the resources loaded here; each stores the newly read
	 * resource before notifying, so the next getPreference or isCreatePropertyInfo call uses it.
	 */
	public static PriorityRscListener priorityListener = new PriorityRscListener()
    {
		public void fireEvent(PriorityRsc data)
		{
            priority = data;
			// A priority change refreshes both the read settings and the set of card types in use.
			updatePriority();
		}
	};

	public static FxicFelicaRscListener fxicFelicaListener = new FxicFelicaRscListener()
    {
		public void fireEvent(FxicFelicaRsc data)
		{
            fxicFelica = data;
			updateReadSetting();
		}
	};

	public static FxicTypeARscListener fxicTypeAListener = new FxicTypeARscListener()
    {
		public void fireEvent(FxicTypeARsc data)
		{
            fxicTypeA = data;
			updateReadSetting();
		}
	};

	public static FelicaCustomRscListener felicaListener = new FelicaCustomRscListener()
    {
		public void fireEvent(FelicaCustomRsc[]data)
		{
            // Receives the whole array of FeliCa custom records, not a single record.
            felicaCustom = data;
			updateReadSetting();
		}};
	
	public static MifareCustomRscListener mifareListener = new MifareCustomRscListener()
    {
		public void fireEvent(MifareCustomRsc data)
		{
            mifareCustom = data;
			updateReadSetting();
		}};
	
	public static ICCGViewModeListener viewModeListner = new ICCGViewModeListener()
    {
		public void fireEvent(ICCGViewMode data)
		{
            viewMode = data;
            updateViewMode();
		}};

	/**
	 * Cached resources. Once loaded, priority persists across getPreference calls; the other four
	 * are cleared at the start of each call and reloaded by createCardPreference.
	 */
	private static PriorityRsc priority = null;
	private static FxicFelicaRsc fxicFelica = null;
	private static FxicTypeARsc fxicTypeA = null;
	private static FelicaCustomRsc[] felicaCustom = null;
	private static MifareCustomRsc mifareCustom = null;
    private static ICCGViewMode viewMode = null;

	public static CardPreference[] getPreference()
	{
		if(isUseDummyPreference())
			return getDummyPreference();
		
		// Loaded only on the first call; later changes arrive through priorityListener. Removing
		// before adding keeps the listener from being registered twice in the shared static list.
		if ( priority == null )
        {
			priority = PriorityRsc.getInstance();
			priority.removeEventListener(priorityListener);
			priority.addEventListener(priorityListener);
		}
		
		// Clearing these makes createCardPreference read each enabled card type's resource again
		// in this pass.
		fxicFelica = null;
		fxicTypeA = null;
		felicaCustom = null;
		mifareCustom = null;
		
		ArrayList arr = new ArrayList();

		// Slots 0 to 7 are FXIC FeliCa, FXIC Type A, FeliCa custom records 0 to 3, Mifare custom
		// and the SeLWISE/ELWISE slot; each nonzero entry is that type's sort priority. For
		// example, {2,0,1,0,0,0,0,0} yields FxicFelica at 2 and the slot 2 FeliCa custom entry at
		// 1 when its mode is 1 or 2.
		for (int i = 0; i < 8; i++)
        {
			// a priority of 0 means the card type is not used
			if (priority.priority[i] != 0)
            {
                CardPreference pre = createCardPreference(i, priority.priority[i]);
				// Null means the slot produced no preference, such as a FeliCa custom record whose
				// mode is neither 1 nor 2.
				if(pre != null)
					arr.add(pre);
			}
		}
		
		// Appended at priority 9 regardless of the slot values.
		arr.add(new FxicFelicaCE( 9 ));
		
		class PreferComp implements Comparator
		{
			public int compare(Object oa, Object ob)
			{
				int left = ((CardPreference)oa).getPriority();
				int right = ((CardPreference)ob).getPriority();

				// Ascending order, so smaller values come first; Collections.sort is stable, so
				// equal priorities keep insertion order. The example above sorts to FeliCa custom
				// (1), FxicFelica (2), FxicFelicaCE (9).
				return left == right ? 0 : ( left > right ? 1 : -1 ); 
			}
		}
		
		Collections.sort(arr, new PreferComp());
		
		return (CardPreference[])arr.toArray(new CardPreference[arr.size()]);
	}
	
	/**
	 * Returns the cached view-mode flag, loading it and registering viewModeListner on first use.
	 */
	public static boolean isCreatePropertyInfo()
	{
		// If getInstance throws, for example when the native library cannot load, viewMode stays
		// null, the error is logged and false is returned; the next call tries again.
		if (viewMode == null) {
			try {
				viewMode = ICCGViewMode.getInstance();
				viewMode.removeEventListener(viewModeListner);
				viewMode.addEventListener(viewModeListner);
			} catch (Throwable th) {
				ICCG2Logger.severe(th);
			} 
		}
		if (viewMode == null) {
			return false;
		}
			
        return viewMode.isIccgViewMode;
	}

	public static boolean isUseLogSetting()
    {
		return false;
	}

	public static String getLogFilePath()
    {
		return null;
	}
	
	public static String getLogLevel()
    {
		return null;
	}

	public static String getLogType()
    {
		return null;
	}
	
	/**
	 * Maps an option name to the matching CardCommandRsc value as a decimal string; the elwise
	 * names read the type B getters. An unknown name gives null. A null name makes compareTo
	 * throw, and that case and a failing getter are both logged as warnings and give null. When
	 * isGetOption is true, nothing is read and the result is null.
	 */
	public static Object getOption(String str)
    {
		String ret = null;
		if(isGetOption == false)
        {
			try
            {
				if( str.compareTo("felicaCommandWaitTime") == 0 )
					ret = Integer.toString( CardCommandRsc.getFelicaCommandWaitTime() );
				else if( str.compareTo("felicaReadWaitTime") == 0 )
					ret = Integer.toString( CardCommandRsc.getFelicaReadWaitTime() );
				else if( str.compareTo("felicaAuthenticationWaitTime") == 0 )
					ret = Integer.toString( CardCommandRsc.getFelicaAuthenticationWaitTime() );
				else if( str.compareTo("felicaPollingWaitTime") == 0 )
					ret = Integer.toString( CardCommandRsc.getFelicaPollingWaitTime() );
				else if( str.compareTo("felicaReadCount") == 0 )
					ret = Integer.toString( CardCommandRsc.getFelicaReadCount() );
				else if( str.compareTo("mifareCommandWaitTime") == 0 )
					ret = Integer.toString( CardCommandRsc.getMifareCommandWaitTime() );
				else if( str.compareTo("mifareReadWaitTime") == 0 )
					ret = Integer.toString( CardCommandRsc.getMifareReadWaitTime() );
				else if( str.compareTo("mifareAuthenticationWaitTime") == 0 )
					ret = Integer.toString( CardCommandRsc.getMifareAuthenticationWaitTime() );
				else if( str.compareTo("mifarePollingWaitTime") == 0 )
					ret = Integer.toString( CardCommandRsc.getMifarePollingWaitTime() );
				else if( str.compareTo("mifareReadCount") == 0 )
					ret = Integer.toString( CardCommandRsc.getMifareReadCount() );
				else if( str.compareTo("elwiseCommandWaitTime") == 0 )
					ret = Integer.toString( CardCommandRsc.getTypeBCommandWaitTime() );
				else if( str.compareTo("elwisePollingWaitTime") == 0 )
					ret = Integer.toString( CardCommandRsc.getTypeBPollingWaitTime() );
				else if( str.compareTo("elwiseReadCount") == 0 )
					ret = Integer.toString( CardCommandRsc.getTypeBReadCount() );
			}
            catch (Throwable th)
            {
				ICCG2Logger.warning( th );
			}
		}
		return ret;
	}
	
	public static String[] getOptionNames()
	{
		// Each of these 13 names has a branch in getOption.
		return new String[]{"felicaCommandWaitTime", "felicaReadWaitTime", "felicaAuthenticationWaitTime", "felicaPollingWaitTime", "felicaReadCount", 
				"mifareCommandWaitTime", "mifareReadWaitTime", "mifareAuthenticationWaitTime", "mifarePollingWaitTime", "mifareReadCount",
				"elwisePollingWaitTime", "elwiseCommandWaitTime", "elwiseReadCount"};
	}

	/**
	 * Builds the preference for slot i at the given priority, loading and subscribing to the
	 * slot's resource on its first use in a pass; returns null for an index outside 0 to 7 or a
	 * FeliCa custom record with an unhandled mode.
	 */
	private static CardPreference createCardPreference(int i, int priority)
    {
		CardPreference pre = null;

		switch (i) {
			case 0: 
				{
                    if (fxicFelica == null)
                    {
                        fxicFelica = FxicFelicaRsc.getInstance();
			            fxicFelica.removeEventListener(fxicFelicaListener);
                        fxicFelica.addEventListener(fxicFelicaListener);
                    }
					if(fxicFelica.useIdentifierNo == false)
                    {
						pre = new FxicFelica(priority);
					} 
                    else
                    {
						// ByteArrayOutputStream.toByteArray returns a new array, so the preference
						// does not share identifierNo with the resource object.
						ByteArrayOutputStream bs = new ByteArrayOutputStream();
						bs.write(fxicFelica.identifierNo, 0, fxicFelica.identifierNo.length);
						pre = new FxicFelica(priority, bs.toByteArray());
					}
				}
				break;

            case 1:
				{                
                    if (fxicTypeA == null)
                    {
		            	fxicTypeA = FxicTypeARsc.getInstance();
			            fxicTypeA.removeEventListener(fxicTypeAListener);
                        fxicTypeA.addEventListener(fxicTypeAListener);
                    }
					if(fxicTypeA.useIdentifierNo == false)
                    {
						pre = new FxicTypeA(priority);
					} 
                    else
                    {
						ByteArrayOutputStream bs = new ByteArrayOutputStream();
						bs.write(fxicTypeA.identifierNo, 0, fxicTypeA.identifierNo.length);
						pre = new FxicTypeA(priority, bs.toByteArray());
					}
				}
				break;

            case 2:
			case 3:
			case 4:
			case 5:
				{
                    // One load covers all four custom records, and each record gets the listener.
                    if (felicaCustom == null)
                    {
						felicaCustom = FelicaCustomRsc.getInstance();
						for(int k=0; k<felicaCustom.length; k++)
                        {
                            felicaCustom[k].removeEventListener(felicaListener);
				            felicaCustom[k].addEventListener(felicaListener);
						}
					}
					// Slots 2 to 5 select records 0 to 3, so the loaded array must hold at least
					// four entries.
					int code = felicaCustom[i-2].systemCode;
                    // System code 0xFFFF overrides the slot priority with 10, which sorts this
                    // entry after the FxicFelicaCE entry at 9.
                    if (code == 0xFFFF)
                    {
						priority = 10;
					}
					// system code as two big-endian bytes
					byte[] syscode = new byte[2];
					// Example: code 0x12FE gives 0x12 then 0xFE; this assumes code lies in 0 to
					// 0xFFFF.
					syscode[0] = (byte)(code / 256);
					syscode[1] = (byte)(code % 256);

					// Mode 1 builds an SSFC preference from the CL code and the three order
					// fields; mode 2 builds one from the user ID blocks.
					if(felicaCustom[i-2].mode == 1)
                    {
						ByteArrayOutputStream bs = new ByteArrayOutputStream();
						bs.write(felicaCustom[i-2].ssfcCLCode, 0, felicaCustom[i-2].ssfcCLCode.length);

						pre = new SSFCCustom(
								priority,
								syscode,
								bs.toByteArray(),
								felicaCustom[i-2].employeeNumberOrder,
								felicaCustom[i-2].companyCodeOrder,
								felicaCustom[i-2].issueNumberOrder
							);                        
					}
                    else if(felicaCustom[i-2].mode == 2)
                    {
                        ArrayList list = new ArrayList();

                        // Only block modes 1 and 2 add an entry, so the result can be shorter than
                        // userIDBlock. Mode 1 adds a default block; mode 2 adds the service code
                        // and read range, plus the area number and both keys when authentication
                        // is set.
                        for (int k = 0; k < felicaCustom[i-2].userIDBlock.length; k++)
                        {
                            if (felicaCustom[i-2].userIDBlock[k].blockMode == 1)
                            {
                                list.add(new FelicaUserIDBlock());
                            }
                            else if (felicaCustom[i-2].userIDBlock[k].blockMode == 2)
                            {
                                if (felicaCustom[i-2].userIDBlock[k].authentication)
                                {
                                    list.add(new FelicaUserIDBlock(
                                        felicaCustom[i-2].userIDBlock[k].serviceCode,
                                        felicaCustom[i-2].userIDBlock[k].readStart,
                                        felicaCustom[i-2].userIDBlock[k].readEnd,                    		
                                        felicaCustom[i-2].userIDBlock[k].areaNo,
                                        felicaCustom[i-2].userIDBlock[k].userServiceKey,
                                        felicaCustom[i-2].userIDBlock[k].groupServiceKey));
                                }
                                else
                                {
                                    list.add(new FelicaUserIDBlock(
                                        felicaCustom[i-2].userIDBlock[k].serviceCode,
                                        felicaCustom[i-2].userIDBlock[k].readStart,
                                        felicaCustom[i-2].userIDBlock[k].readEnd));
                                }
                            }
                        }
                        
                        FelicaUserIDBlock[] blocks = (FelicaUserIDBlock[])list.toArray(new FelicaUserIDBlock[list.size()]);
                        pre = new FelicaCustom(priority, syscode, blocks);
					}
				}
				break;

			case 6:
				{
                    if (mifareCustom == null)
                    {
			            mifareCustom = MifareCustomRsc.getInstance();
			            mifareCustom.removeEventListener(mifareListener);
                        mifareCustom.addEventListener(mifareListener);
                    }

					ArrayList list = new ArrayList();
					// Filtered the same way: mode 1 adds a default block, mode 2 the configured
					// sector, block, range, key type and key, and any other mode adds nothing.
					for (int j = 0; j < mifareCustom.userIDBlock.length; j++)
                    {
						if (mifareCustom.userIDBlock[j].blockMode == 1)
                        {
							list.add(new MifareUserIDBlock());
                        }
                        else if (mifareCustom.userIDBlock[j].blockMode == 2) 
                        {
							list.add(new MifareUserIDBlock(
								mifareCustom.userIDBlock[j].sectorNo,
								mifareCustom.userIDBlock[j].blockNo,
								mifareCustom.userIDBlock[j].readStart,
								mifareCustom.userIDBlock[j].readEnd,
								mifareCustom.userIDBlock[j].keyType,
								mifareCustom.userIDBlock[j].authenticationKey));
						}
					}
					MifareUserIDBlock[] mifareBlocks = (MifareUserIDBlock[])list.toArray(new MifareUserIDBlock[list.size()]);
					// fxicTypeA is non-null here if slot 1 was enabled earlier in this pass, since
					// slot 1 comes before slot 6 and the field was cleared at the start, or if
					// fxicTypeAListener has stored a resource since then.
					if(fxicTypeA == null)
                    {
						pre = new MifareCustom(priority, mifareBlocks);
					} 
                    else
                    {
						pre = new MifareCustom(priority, true, mifareBlocks);
					}
				}
				break;

			case 7:
				{
					// The qualified name is needed because the int parameter priority hides the
					// static field.
					if(PreferenceFactory.priority.elwiseType == 0)
                    {
						pre = new SeLWISECustom(priority);
                    } 
                    else
                    {
						pre = new ELWISECustom(priority);
					}
				}
				break;

			default:
				break;
		}
		return pre;
	}

	private static void updateReadSetting()
	{
		for (int i = 0; i < preferenceListeners.size(); i++){
			PreferenceLisnter lisnter = (PreferenceLisnter)preferenceListeners.get(i);
			if (lisnter != null)
			{
				lisnter.updateCardReadSetting();
			}
		}
	}

	/**
	 * Read settings are refreshed first, then each listener updates its set of card types in use.
	 */
	private static void updatePriority(){
		updateReadSetting();
		for (int i = 0; i < preferenceListeners.size(); i++){
			PreferenceLisnter lisnter = (PreferenceLisnter)preferenceListeners.get(i);
			if (lisnter != null)
			{
				lisnter.updateUseCardType();
			}
		}
	}

    private static void updateViewMode()
    {
        for (int i = 0; i < preferenceListeners.size(); i++)
        {
			PreferenceLisnter lisnter = (PreferenceLisnter)preferenceListeners.get(i);
            
            
			if (lisnter != null)
            {
				lisnter.updateViewMode();
			}
		}
    }
    
	private static String getOptionFilePath()
    {
		return null;
	}

	/**
	 * Turns each class path entry into a directory prefix ending in '/'. A jar entry keeps
	 * everything up to its last '/' before '.jar', so /opt/app/lib/x.jar gives /opt/app/lib/ and
	 * x.jar gives an empty string. Other entries get '/' appended unless they already end with
	 * one. Only '/' counts as a separator.
	 */
	private static String[] getClassPathDir()
	{
		try
        {
			String classpath = System.getProperty("java.class.path");
			String pathsep = System.getProperty("path.separator");
			String[] pathes = classpath.split(pathsep);
			for (int i = 0; i < pathes.length; i++)
            {
				String path = pathes[i];
				int ext = path.indexOf(".jar");
				if(ext != -1)
                {
					int file = path.lastIndexOf("/", ext);
					if(file == -1)
						pathes[i] = "";
                    else
						pathes[i] = path.substring(0, file + 1);
				} 
                else 
                {
					int file = path.lastIndexOf("/");
                    // An empty entry gives -1 on both sides and stays empty.
                    if (file != path.length() - 1)
                    {
						pathes[i] = path + "/";
                    }
                    else
                    {
                      pathes[i] = path;
                    }
				}
			}
			return pathes;
		} 
        catch (SecurityException se)
        {
			// A denied property read gives an empty array.
			ICCG2Logger.warning(se);
		}
		return new String[0];
	}

	private static String ReadFile(String path, String charset)
	{
        return null;
	}
	
	private static String[] ReadFile(String path)
	{
        return null;
	}
	
	private static boolean isUseDummyPreference()
	{
        return false;
	}
	
	/**
	 * Fixed list with priorities 1, 2, 3, 4, 5, 7 and 9, sorted like getPreference's result;
	 * getPreference returns it instead when isUseDummyPreference is true.
	 */
	private static CardPreference[] getDummyPreference()
	{
		ArrayList arr = new ArrayList();
		byte[] key = {(byte)'1',(byte)'1',(byte)'1',(byte)'1',(byte)'1'};
		
		arr.add(new FxicFelica(1));

        byte[] key2 = {(byte)'0'};
        arr.add(new FxicTypeA(2));
		
		byte[] syscode = {(byte)0x00,(byte)0x03};
		
		arr.add(new FelicaCustom(3, 
				syscode, new FelicaUserIDBlock[]{new FelicaUserIDBlock()}));

        arr.add(new MifareCustom(4, 
				new MifareUserIDBlock[]{new MifareUserIDBlock()}));
		
        byte[] func = {(byte)0x00,(byte)0x01,(byte)0x02,(byte)0x03};
		arr.add(new SeLWISECustom(5));
		
		byte[] code = {(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff,(byte)0xff};
		byte[] codeCommon = {(byte)0xff,(byte)0xff};
		byte[] neu = {(byte)0x80,(byte)0x1E};
		arr.add(new FelicaCustom(7, 
				neu, new FelicaUserIDBlock[]{new FelicaUserIDBlock()}));
		
		arr.add(new FxicFelicaCE( 9 ));
		
		class PreferComp implements Comparator
		{
			public int compare(Object oa, Object ob)
			{
				int left = ((CardPreference)oa).getPriority();
				int right = ((CardPreference)ob).getPriority();

				return left == right ? 0 : ( left > right ? 1 : -1 ); 
			}
		}
		
		Collections.sort(arr, new PreferComp());
		
		return (CardPreference[])arr.toArray(new CardPreference[arr.size()]);
	}
}
