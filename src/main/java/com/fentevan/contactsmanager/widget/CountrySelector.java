/*
 * Keeps one selected region code, which starts from the device locale's calling code and is
 * replaced by setCountryForPhoneCode. Both paths go through libphonenumber's lookup from calling
 * code to region, which gives the main region when several regions share a code.
 */
package com.fentevan.contactsmanager.widget;

import android.content.Context;

import com.fentevan.contactsmanager.utils.PreferenceManager;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Maps calling codes to region codes, 41 to "CH". Regions come from libphonenumber; an unknown
 * code gives "ZZ".
 */
public class CountrySelector {
    private String selectedRegion;

    public CountrySelector(Context context) {
        selectedRegion = getDefaultCountryNameCode();
    }

    /**
     * The region of PreferenceManager.getCountryCode().
     */
    public String getDefaultCountryNameCode() {
        String code = PreferenceManager.getCountryCode();
        // An empty code becomes 0, which maps to no region, so the default selection is then "ZZ".
        return regionOf(code.isEmpty() ? 0 : Integer.parseInt(code));
    }

    public void setCountryForPhoneCode(int code) {
        selectedRegion = regionOf(code);
    }

    public String getSelectedCountryNameCode() {
        return selectedRegion;
    }

    private static String regionOf(int code) {
        return PhoneNumberUtil.getInstance().getRegionCodeForCountryCode(code);
    }
}
