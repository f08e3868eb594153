/*
 * Holds one grouped call-log entry built by AddressBook.getCallLog: the number, the call type
 * code, the day string from formatDate, and a count. The count starts at 1 and grows each time
 * shouldAddLog matches a later row with the same day, type and number.
 */
package com.ralvalia.groot.global.addressbook;

public class CallInfoLog {

    public String number;
    public int type;
    public String date;
    public int count;

    public String getDate() {
        return date;
    }

    public void setLocation(String location) {
        // not stored
    }

    public int getCount() {
        return count;
    }

    public void setDuration(String duration) {
        // not stored
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTimestamp(long timestamp) {
        // not stored
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNumber() {
        return number;
    }

    public void setContactName(String contactName) {
        // not stored
    }

    public int getType() {
        return type;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(int callType) {
        this.type = callType;
    }
}
