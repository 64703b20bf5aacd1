/*
 * Same question model as ApiUserQuestion except that chats come as full ApiChatIndividual objects
 * instead of id strings, so each chat's responder and unread count can be read directly. The title
 * is again taken from "text", and getGroup returns the whole list of question groups.
 */
package com.rentalin.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiUserQuestionIndividual {

    @SerializedName("_id")
    private String id;
    private int status;
    @SerializedName("text")
    private String questionTitle;
    private List<ApiQuestionGroup> groups;
    private String date;
    private ApiUser user;
    private List<ApiChatIndividual> chats;
    private int closed;
    private int unreadMessages;

    public String getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public List<ApiQuestionGroup> getGroup() {
        return groups;
    }

    public String getDate() {
        return date;
    }

    public ApiUser getUser() {
        return user;
    }

    public List<ApiChatIndividual> getChats() {
        return chats;
    }

    public int getClosed() {
        return closed;
    }

    public int getUnreadMessages() {
        return unreadMessages;
    }
}
