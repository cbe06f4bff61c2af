/*
 * Forwards three change notifications to the wrapped ICCG2Preference: read settings, polling card
 * types and the property-info flag. Each call does nothing when the preference is null.
 */
package jp.co.beltelio.xcp.smartcardio.contactless;

public class PreferenceLisnter {

    private ICCG2Preference preference;

    @SuppressWarnings("unused")
	private PreferenceLisnter() {
        // do nothing
    }

    public PreferenceLisnter(ICCG2Preference preference) {
        this.preference = preference;
    }

    public void updateCardReadSetting() {
        if (preference != null) {
            preference.ReadRsc();
        }
    }

    public void updateUseCardType() {
        if (preference != null) {
            preference.updatePollingCardTypes();
        }
    }

    public void updateViewMode() {
        if (preference != null) {
            preference.updateCreatePropertyInfoFlg();
        }
    }
}
