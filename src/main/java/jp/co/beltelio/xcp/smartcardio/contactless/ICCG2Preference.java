/*
 * Holds the card reading settings loaded from PreferenceFactory as a process-wide singleton
 * created when the class loads. The constructor fills option and properties through ReadRsc, then
 * derives pollingCardTypes and the property-info flag, and only then registers a PreferenceLisnter
 * with PreferenceFactory, so registration happens on a filled instance. getCardPriorityInfo walks
 * properties in order to pick a matcher for a card, while updatePollingCardTypes and
 * getTerminalOption read the option map ReadRsc builds.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.beltelio.xcp.iccgrsc.PreferenceFactory;
import jp.co.beltelio.xcp.jniusb.JNIUSBException;

public class ICCG2Preference
{
  /**
   * Eager instance: an exception in the constructor surfaces as ExceptionInInitializerError on
   * first use of the class.
   */
  private static ICCG2Preference self = new ICCG2Preference();
  private final PreferenceLisnter listener;
  private CardPreference[] properties;
  private boolean createPropertyInfo;
  private CardType[] pollingCardTypes;
  private Map option;

  private ICCG2Preference()
  {
    ReadRsc();
    updatePollingCardTypes();
    updateCreatePropertyInfoFlg();
    this.listener = new PreferenceLisnter(this);
    PreferenceFactory.addListener(this.listener);
  }

  public CardPriorityInfo getCardPriorityInfo(ContactlessCard card)
    throws ContactlessReaderException, ContactlessSecurityException, JNIUSBException
  {
    try
    {
      // First match wins, so the order from PreferenceFactory decides: an Ultralight FXIC card
      // whose card number equals ce_CardNo matches both FxicTypeA without an id and FxicTypeACE,
      // and whichever is listed first is returned.
      for (int i = 0; i < this.properties.length; i++) {
        if (this.properties[i].isMatched(card)) {
          // The matcher is bound to the card before return so its later reads go through
          // this.card.
          this.properties[i].setContactlessCard(card);
          return this.properties[i];
        }
      }
      return null;
    }
    catch (ContactlessCardException ce)
    {
      // A card error from any matcher ends the scan: later entries are not tried and null is
      // returned, as for no match; reader, security and USB errors propagate.
      ICCG2Logger.warning(ce);
    }return null;
  }

  public void ReadRsc()
  {
    // A new map each call, so options dropped from the preferences disappear; names whose value is
    // null are not stored.
    this.option = new HashMap();

    String[] optionNames = PreferenceFactory.getOptionNames();
    if (optionNames != null) {
      for (int i = 0; i < optionNames.length; i++) {
        Object optionValue = PreferenceFactory.getOption(optionNames[i]);
        if (optionValue != null) {
          this.option.put(optionNames[i], optionValue);
        }
      }
    }
    // Replaced wholesale; if null, updatePollingCardTypes returns early and keeps its previous
    // result.
    this.properties = PreferenceFactory.getPreference();
    if (this.properties != null) {
      String disp_msg = "IC Card reading settings";
      for (int i = 0; i < this.properties.length; i++) {
        disp_msg = disp_msg + "\n" + this.properties[i].toString() + "\n";
      }
      ICCG2Logger.config(disp_msg);
    }
  }

  public boolean isCreateCardPropertyAuthInfo()
  {
    return this.createPropertyInfo;
  }

  public CardType[] getPollingCardTypes()
  {
    return this.pollingCardTypes;
  }

  public void updatePollingCardTypes()
  {
    if (this.properties == null) return;
    // One flag per card type adds each type once, at its first occurrence: settings typed Mifare,
    // Felica, Mifare give the polling list Mifare, Felica.
    int felicaflg = 0; int mifareflg = 0; int elwiseflg = 0; int ELWISEflg = 0;
    List cardtypes = new ArrayList();
    for (int j = 0; j < this.properties.length; j++) {
      String type = this.properties[j].getType();
      if ((felicaflg == 0) && (type == CardType.cardType_Felica)) {
        ContactlessCardType cardType = new ContactlessCardType(CardType.cardType_Felica);
        // Type-prefixed option names map to generic parameter names; an absent option leaves that
        // parameter unset.
        if (this.option != null) {
          Object non = this.option.get("felicaPollingWaitTime");
          if (non != null) {
            cardType.setParam("pollingWaitTime", non);
          }
          non = this.option.get("felicaReadWaitTime");
          if (non != null) {
            cardType.setParam("readWaitTime", non);
          }
          non = this.option.get("felicaAuthenticationWaitTime");
          if (non != null) {
            cardType.setParam("authenticationWaitTime", non);
          }
          non = this.option.get("felicaCommandWaitTime");
          if (non != null) {
            cardType.setParam("commandWaitTime", non);
          }

          non = this.option.get("felicaReadCount");
          if (non != null) {
            cardType.setParam("readCount", non);
          }
        }
        cardtypes.add(cardType);
        felicaflg = 1;
      }
      else if ((mifareflg == 0) && (type == CardType.cardType_Mifare)) {
        ContactlessCardType cardType = new ContactlessCardType(CardType.cardType_Mifare);
        if (this.option != null) {
          Object non = this.option.get("mifarePollingWaitTime");
          if (non != null) {
            cardType.setParam("pollingWaitTime", non);
          }

          non = this.option.get("mifareReadWaitTime");
          if (non != null) {
            cardType.setParam("readWaitTime", non);
          }
          non = this.option.get("mifareAuthenticationWaitTime");
          if (non != null) {
            cardType.setParam("authenticationWaitTime", non);
          }
          non = this.option.get("mifareCommandWaitTime");
          if (non != null) {
            cardType.setParam("commandWaitTime", non);
          }

          non = this.option.get("mifareReadCount");
          if (non != null) {
            cardType.setParam("readCount", non);
          }
        }
        cardtypes.add(cardType);
        mifareflg = 1;
      }
      else if ((elwiseflg == 0) && (type == CardType.cardType_eLWISE_S))
      {
        // eLWISE_S and ELWISE both read the elwise* options, and neither takes read or
        // authentication wait times.
        ContactlessCardType cardType = new ContactlessCardType(CardType.cardType_eLWISE_S);
        if (this.option != null) {
          Object non = this.option.get("elwisePollingWaitTime");
          if (non != null) {
            cardType.setParam("pollingWaitTime", non);
          }
          non = this.option.get("elwiseCommandWaitTime");
          if (non != null) {
            cardType.setParam("commandWaitTime", non);
          }
          non = this.option.get("elwiseReadCount");
          if (non != null) {
            cardType.setParam("readCount", non);
          }
        }
        cardtypes.add(cardType);
        elwiseflg = 1;
      }
      else if ((ELWISEflg == 0) && (type == CardType.cardType_ELWISE))
      {
        ContactlessCardType cardType = new ContactlessCardType(CardType.cardType_ELWISE);
        if (this.option != null) {
          Object non = this.option.get("elwisePollingWaitTime");
          if (non != null) {
            cardType.setParam("pollingWaitTime", non);
          }
          non = this.option.get("elwiseCommandWaitTime");
          if (non != null) {
            cardType.setParam("commandWaitTime", non);
          }
          non = this.option.get("elwiseReadCount");
          if (non != null) {
            cardType.setParam("readCount", non);
          }
        }
        cardtypes.add(cardType);
        ELWISEflg = 1;
      }
    }
    this.pollingCardTypes = ((CardType[])cardtypes.toArray(new ContactlessCardType[cardtypes.size()]));
  }

  public void updateCreatePropertyInfoFlg()
  {
    this.createPropertyInfo = PreferenceFactory.isCreatePropertyInfo();
  }

  public Object getTerminalOption(String option_name)
  {
    // Only names listed by ContactlessTerminalOption are served, compared case-sensitively; other
    // names return null even if present in option.
    String[] ctos = ContactlessTerminalOption.getTerminalOption();
    for (int i = 0; i < ctos.length; i++) {
      if (ctos[i].compareTo(option_name) == 0)
      {
        return this.option.get(option_name);
      }
    }
    return null;
  }

  public static ICCG2Preference getInstance()
  {
    return self;
  }
}
