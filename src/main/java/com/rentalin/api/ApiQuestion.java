/*
 * Minimal question reference nested in ApiChat, holding the "_id" and the question text.
 */
package com.rentalin.api;

import com.google.gson.annotations.SerializedName;

public class ApiQuestion {

    @SerializedName("_id")
    private String id;
    private String text;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }
}
