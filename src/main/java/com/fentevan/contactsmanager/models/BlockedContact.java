package com.fentevan.contactsmanager.models;

/**
 * An entry of the blocked list, stored as JSON. Two entries are the same when their digits are.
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

    public void setNormalizedNumber(String digits) {
        this.digits = digits;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getImage() {
        return photoUri;
    }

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
        String otherDigits = ((BlockedContact) o).digits;
        return digits == null ? otherDigits == null : digits.equals(otherDigits);
    }

    @Override
    public int hashCode() {
        return digits == null ? 0 : digits.hashCode();
    }
}
