package com.ralvalia.watch.adapter.model.entity;

/**
 * A phone book entry kept on the watch.
 */
public class Contact {
    private final String number;
    private final String name;

    public Contact(String number, String name) {
        this.number = number;
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
