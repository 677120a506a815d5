/*
 * Holds a blocked number and its display details for the list Gson stores. equals and hashCode
 * depend only on digits, so lists and sets treat different spellings of one number as a single
 * entry. setImage and setPhotoUri write the same photo field.
 */
package com.fentevan.contactsmanager.models;

import android.telephony.PhoneNumberUtils;

/**
 * An entry of the blocked list, stored as JSON. Two entries are the same when their digits are the
 * same number to PhoneNumberUtils.compare, so national and international forms match.
 */
public class BlockedContact {
    private String number;
    /**
     * The number with everything but digits removed.
     */
    private String digits;
    private String contactId;
    private String photoUri;
    private String name;
    private String displayName;
    private String areaCode;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setDigits(String digits) {
        this.digits = digits;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getImage() {
        return photoUri;
    }

    /**
     * Writes the same field as setPhotoUri, so whichever runs last wins.
     */
    public void setImage(String photoUri) {
        this.photoUri = photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BlockedContact)) return false;
        return PhoneNumberUtils.compare(digits, ((BlockedContact) o).digits);
    }

    @Override
    public int hashCode() {
        // The last seven digits, which compare needs to match when both numbers have as many.
        return digits == null ? 0 : digits.substring(Math.max(0, digits.length() - 7)).hashCode();
    }
}
