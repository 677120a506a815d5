/*
 * A mutable contact used both for rows on screen and for the stored JSON list. equals and hashCode
 * use only number and countryCode, so two contacts with different names or ids but the same
 * national number and code count as equal. The hash agrees with equals.
 */
package com.fentevan.contactsmanager.models;

/**
 * A contact with one number. In the stored contacts list the number is the national digits and
 * countryCode the calling code, the form CallLogReader compares through equals.
 */
public class Contact {
    private String contactId;
    private String name;
    private String number;
    private String countryCode;
    private String displayNumber;
    private String photoUri;
    private boolean favorite;
    private boolean altViewType;

    public Contact() {
    }

    /**
     * countryCode and displayNumber stay null until set.
     */
    public Contact(String contactId, String name, String number, String photoUri) {
        this.contactId = contactId;
        this.name = name;
        this.number = number;
        this.photoUri = photoUri;
    }

    public String getContactId() {
        return contactId;
    }

    public String getId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getDisplayNumber() {
        return displayNumber;
    }

    public void setDisplayNumber(String displayNumber) {
        this.displayNumber = displayNumber;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public String getImage() {
        return photoUri;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * No setter exists here, so this stays false for objects built through these constructors.
     */
    public boolean hasAltViewType() {
        return altViewType;
    }

    /**
     * Same number and same country code.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Contact)) return false;
        Contact other = (Contact) o;
        return same(number, other.number) && same(countryCode, other.countryCode);
    }

    @Override
    public int hashCode() {
        // For number "446681800" and code "41" this is 31 times the number's hash plus the code's
        // hash. A null field counts as 0, just as same() treats two nulls as equal.
        return 31 * (number == null ? 0 : number.hashCode())
                + (countryCode == null ? 0 : countryCode.hashCode());
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
