package com.rentalin.api;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a suggested question. The JSON keys are _id, group and text, the same names under
 * which addSuggestions and editSuggestions send them.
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
