/*
 * Lighter chat model in which messages, applicant and question are plain strings instead of nested
 * objects, only the responder is a full ApiUser, and an unread message count is added.
 * ApiUserQuestionIndividual holds a list of these. unreadMessages is the only field with a setter,
 * so the count can be changed locally.
 */
package com.rentalin.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ApiChatIndividual {

    @SerializedName("_id")
    private String id;
    private ArrayList<String> messages = new ArrayList<>();
    private String applicant;
    private String question;
    private ApiUser responder;
    private Integer unreadMessages;

    public String getId() {
        return id;
    }

    public ArrayList<String> getMessages() {
        return messages;
    }

    public String getApplicant() {
        return applicant;
    }

    public String getQuestion() {
        return question;
    }

    public ApiUser getResponder() {
        return responder;
    }

    public Integer getUnreadMessages() {
        return unreadMessages;
    }

    /**
     * The getter can return null when the JSON has no count, but after this setter it never does.
     */
    public void setUnreadMessages(int unreadMessages) {
        this.unreadMessages = unreadMessages;
    }
}
