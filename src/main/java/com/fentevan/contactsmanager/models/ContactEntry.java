/*
 * An immutable pair fixed in the constructor; neither string is checked, so a null passes straight
 * through to its getter.
 */
package com.fentevan.contactsmanager.models;

/**
 * One value of a contact: name holds the value itself (a phone number, an email or a postal
 * address) and number holds its type label, such as "Mobile" or "Home".
 */
public class ContactEntry {
    private final String name;
    private final String number;

    public ContactEntry(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
