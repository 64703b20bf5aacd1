/*
 * Links one question to one group, with the question as a string and the group as a full ApiGroup;
 * the "_id" is parsed but has no getter.
 */
package com.rentalin.api;

import com.google.gson.annotations.SerializedName;

public class ApiQuestionGroup {

    @SerializedName("_id")
    private String id;
    private String question;
    private ApiGroup group;

    public ApiGroup getGroup() {
        return group ;
    }

    public String getQuestion() {
        return question;
    }
}
