package com.rentalin.api;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a suggested question. The JSON keys are _id, group and text; group and text are
 * also the form fields that addSuggestions sends (editSuggestions sends only text).
 */
public class ApiSuggestions {

    @SerializedName("_id")
    private String id;
    @SerializedName("group")
    private String groupId;
    @SerializedName("text")
    private String suggestion;

    public String getId() {
        return id;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getSuggestion() {
        return suggestion;
    }
}
