package com.rentalin.api;

/**
 * A message inside a chat. The sender is the user id only, and the date is in the form
 * yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
 */
public class ApiMessage {

    private String sender;
    private String text;
    private String date;

    public String getSender() {
        return sender;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }
}
