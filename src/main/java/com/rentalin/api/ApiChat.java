/*
 * Gson model of one chat: its id from "_id", its messages as full ApiMessage objects, the
 * applicant and responder as users, and the question it belongs to. ChatResponse wraps it for the
 * ChatService open calls.
 */
package com.rentalin.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ApiChat {

    @SerializedName("_id")
    private String id;
    private ArrayList<ApiMessage> messages = new ArrayList<>();
    private ApiUser applicant;
    private ApiQuestion question;
    private ApiUser responder;

    public String getId() {
        return id;
    }

    public ArrayList<ApiMessage> getMessages() {
        return messages;
    }

    public ApiUser getApplicant() {
        return applicant;
    }

    public ApiQuestion getQuestion() {
        return question;
    }

    public ApiUser getResponder() {
        return responder;
    }

}
