/*
 * Formats a number in international style. CountrySelector turns the dialling code into an ISO
 * region, and libphonenumber parses the number in that region; a null or empty code uses the
 * selector's default country.
 */
package com.fentevan.contactsmanager.utils;

import android.content.Context;

import com.fentevan.contactsmanager.widget.CountrySelector;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneNumberFormatter {
    private final Context context;
    private final PhoneNumberUtil phoneUtil;
    private final CountrySelector countrySelector;

    public PhoneNumberFormatter(Context context) {
        this.context = context;
        this.phoneUtil = PhoneNumberUtil.getInstance();
        this.countrySelector = new CountrySelector(context);
    }

    /**
     * Returns the input unchanged when parsing fails, when the code is not an integer, or when
     * anything else throws.
     */
    public String formatPhoneNumber(String phoneNumber, String countryCode) {
        Phonenumber.PhoneNumber parsedNumber = null;
        String isoCountryCode = "";

        try {

            if (countryCode == null || countryCode.equalsIgnoreCase("")) {
                isoCountryCode = countrySelector.getDefaultCountryNameCode();
            } else {


                // Sets the selector's current country, so the region read on the next line
                // reflects this code.
                countrySelector.setCountryForPhoneCode(Integer.parseInt(countryCode));
                isoCountryCode = countrySelector.getSelectedCountryNameCode();


            }

            try {
                parsedNumber = phoneUtil.parse(phoneNumber, isoCountryCode);

            } catch (NumberParseException e) {

                e.printStackTrace();
                return phoneNumber;
            }

            return phoneUtil.format(parsedNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } catch (Exception e) {
            // fall back to the unformatted number
        }
        return phoneNumber;
    }

}
