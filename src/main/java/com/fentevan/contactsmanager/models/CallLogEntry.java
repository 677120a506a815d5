/*
 * Holds one call log row and its display values. It can also stand for a day header, made by
 * cloning a row. clone copies shallowly, so a header and its source row share the same
 * groupedCalls list and photo Uri, and a change to the list shows in both. Several getters read
 * another field's value: getCallTypes returns groupedCalls, getImageUrl returns photoPath,
 * getContactName returns title and getCallerName returns name.
 */
package com.fentevan.contactsmanager.models;

import android.net.Uri;

import java.util.ArrayList;

/**
 * One call log row, or a day header made from a clone of the day's first row. The contact name
 * shown for a row is its title: the header's date, or the call's name.
 */
public class CallLogEntry implements Cloneable {
    private String name;
    private String number;
    private String formattedNumber;
    private long date;
    private String duration;
    private String formattedDuration;
    private String callType;
    private String countryCode;
    /**
     * The same list getCallTypes returns.
     */
    private ArrayList<String> groupedCalls;
    /**
     * The call log's photo URI as text, "exceptions" when reading it failed.
     */
    private String photoPath;
    private Uri photo;
    private String title;
    private boolean header;
    private String displayTime;

    /**
     * Made public so other classes can call it; super.clone succeeds because the class implements
     * Cloneable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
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

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public long getCallDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * The date in milliseconds as a decimal string.
     */
    public String getTimestamp() {
        return String.valueOf(date);
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getFormattedDuration() {
        return formattedDuration;
    }

    public void setFormattedDuration(String formattedDuration) {
        this.formattedDuration = formattedDuration;
    }

    public String getCallType() {
        return callType;
    }

    public void setCallType(String callType) {
        this.callType = callType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public ArrayList<String> getGroupedCalls() {
        return groupedCalls;
    }

    public void setGroupedCalls(ArrayList<String> groupedCalls) {
        this.groupedCalls = groupedCalls;
    }

    public ArrayList<String> getCallTypes() {
        return groupedCalls;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getImageUrl() {
        return photoPath;
    }

    public Uri getPhoto() {
        return photo;
    }

    public void setPhotoUri(Uri photo) {
        this.photo = photo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns title, not name, so for a row this is whatever was set as its title.
     */
    public String getContactName() {
        return title;
    }

    public String getCallerName() {
        return name;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public String getCallTime() {
        return displayTime;
    }

    public void setDisplayTime(String displayTime) {
        this.displayTime = displayTime;
    }

    /**
     * Nothing makes ad rows.
     */
    public boolean isAd() {
        return false;
    }
}
